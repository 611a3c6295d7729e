/*
 * Client screen that draws a single item slot in the centre, captures that region as an image, and
 * sends it to the server as the product's icon. Capture is requested once, on the first render.
 * The callback either uploads the base64 image or, when a refresh request is pending, sends an
 * empty image. It then closes the screen.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Ecrã que desenha o item, captura o ícone e envia a imagem ao servidor.
 */
public final class TrupeItemIconCaptureScreen extends Screen {
	private final int productId;
	private final int refreshRequestId;
	private final ItemStack stack;
	private boolean captureRequested;

	public TrupeItemIconCaptureScreen(int productId, String itemId, int amount, int refreshRequestId) {
		super(Component.empty());
		this.productId = productId;
		// Negative request ids are clamped to 0, which the callback treats as no refresh pending.
		this.refreshRequestId = Math.max(0, refreshRequestId);
		this.stack = ShopItemIcons.resolve(itemId, amount);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		int iconSize = 28;
		// Centres the 28-pixel icon; for example, a 320-wide screen gives slotX 146.
		int slotX = (this.width - iconSize) / 2;
		int slotY = (this.height - iconSize) / 2;

		graphics.fill(0, 0, this.width, this.height, 0xCC000000);
		ShopItemIcons.drawSlot(graphics, font, slotX, slotY, stack);

		// The flag makes sure only the first render asks for a capture, even though this method
		// runs every frame.
		if (!captureRequested) {
			captureRequested = true;
			ItemIconCapture.captureFromScreen(slotX, slotY, iconSize, imageBase64 -> {
			if (imageBase64 != null && !imageBase64.isBlank() && productId > 0 && !stack.isEmpty()) {
				ClientPacketDistributor.sendToServer(new TrupePayloads.StoreProductIconUploadPayload(
						productId,
						ItemStackSerialization.baseItemId(stack),
						imageBase64,
						refreshRequestId));
			} else if (refreshRequestId > 0 && productId > 0) {
				ClientPacketDistributor.sendToServer(new TrupePayloads.StoreProductIconUploadPayload(
						productId,
						ItemStackSerialization.baseItemId(stack),
						"",
						refreshRequestId));
			}
			// The screen closes whether or not anything was sent.
			Minecraft.getInstance().setScreen(null);
		});
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}
}
