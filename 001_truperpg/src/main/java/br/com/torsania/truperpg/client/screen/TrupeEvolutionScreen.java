/*
 * Client screen for the evolution tree of the player's items. A scrollable row of items sits at
 * the top, and below it is a tree of nodes for the selected item that can be panned and zoomed.
 * Data comes in through the constructor and updateData. Each render pass redraws everything and
 * records node bounds and the hovered node, and the mouse handlers then hit-test against those. A
 * press on a node or on empty tree space starts a pan candidate. Moving more than the threshold
 * turns it into a pan and cancels the click; releasing without dragging sends an unlock or refund
 * request to the server.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.evolution.EvolutionCatalog;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class TrupeEvolutionScreen extends Screen {
	/**
	 * Never null: applyData swaps a null argument for the empty catalog.
	 */
	private EvolutionCatalog.Data data = EvolutionCatalog.Data.empty();
	private int itemScrollOffset;
	private String hoveredNodeId = "";
	private String statusMessage = "";
	/**
	 * ARGB status colour: 0xFF27AE60 marks progress or success, and 0xFFE74C3C marks an error.
	 */
	private int statusColor = 0xFF27AE60;

	/**
	 * Refilled on every render from the tree draw result, so clicks are tested against the last
	 * drawn frame. It stays empty until the first render.
	 */
	private java.util.Map<String, EvolutionUiTheme.NodeBounds> nodeBounds = java.util.Map.of();

	private String selectedSlot = "";
	private EvolutionUiTheme.TreeView treeView = EvolutionUiTheme.TreeView.reset();

	/**
	 * treeDragging is true only after movement passes PAN_DRAG_THRESHOLD. panCandidate lasts from
	 * press to release.
	 */
	private boolean treeDragging;
	private boolean panCandidate;
	private boolean pendingNodeClick;
	private String pendingNodeId = "";
	private int pendingMouseButton = -1;
	private boolean pendingShift;
	/**
	 * These fields snapshot the view pan and the mouse position at the press. updatePan then sets
	 * an absolute offset from them instead of adding per-event deltas.
	 */
	private float panStartX;
	private float panStartY;
	private double panMouseStartX;
	private double panMouseStartY;
	/**
	 * Measured in screen pixels on each axis separately.
	 */
	private static final double PAN_DRAG_THRESHOLD = 4.0;

	private EvolutionUiTheme.Layout cachedLayout;
	private StyledShopButton closeButton;
	/**
	 * The next render refits the tree when this is set or when selectedSlot differs from
	 * lastFitSlot, so any change of selection gets a fitted view.
	 */
	private boolean needsTreeFit = true;
	private String lastFitSlot = "";

	public TrupeEvolutionScreen(EvolutionCatalog.Data data, String statusMessage) {
		super(Component.literal("Trupe Academy - Evolucao"));
		// initial=true picks a slot whatever the current selection is, and builds the widgets
		// right away.
		applyData(data, statusMessage, true, true);
	}

	public void updateData(EvolutionCatalog.Data newData, String message, boolean ok) {
		applyData(newData, message, ok, false);
	}

	/**
	 * If this is the first call or nothing is selected, the server's selected slot is taken, or
	 * else the first item. Later on, the local choice is kept unless the server names a different
	 * non-blank slot, which also resets and refits the view. A non-blank message replaces the
	 * status. A blank message clears it only when ok is true, so a blank failure keeps the
	 * previous text.
	 */
	private void applyData(EvolutionCatalog.Data newData, String message, boolean ok, boolean initial) {
		this.data = newData == null ? EvolutionCatalog.Data.empty() : newData;
		if (initial || selectedSlot.isBlank()) {
			if (!this.data.selectedSlot().isBlank()) {
				this.selectedSlot = this.data.selectedSlot();
			} else if (!this.data.items().isEmpty()) {
				this.selectedSlot = this.data.items().get(0).slot();
			}
		} else if (!this.data.selectedSlot().isBlank() && !this.data.selectedSlot().equals(this.selectedSlot)) {
			this.selectedSlot = this.data.selectedSlot();
			this.treeView = EvolutionUiTheme.TreeView.reset();
			this.needsTreeFit = true;
		}
		if (message != null && !message.isBlank()) {
			this.statusMessage = message;
			this.statusColor = ok ? 0xFF27AE60 : 0xFFE74C3C;
		} else if (ok) {
			this.statusMessage = "";
		}
		if (initial) {
			init();
		}
		// Forces currentNodes to rebuild its cache on the next call, even if the item hash has not
		// changed.
		cachedNodesRevision = -1;
	}

	/**
	 * Falls back to the first item when selectedSlot matches none; it returns null only when there
	 * are no items.
	 */
	private EvolutionCatalog.ItemEntry selectedItem() {
		for (EvolutionCatalog.ItemEntry item : data.items()) {
			if (item.slot().equals(selectedSlot)) {
				return item;
			}
		}
		return data.items().isEmpty() ? null : data.items().get(0);
	}

	private ItemStack selectedStack() {
		EvolutionCatalog.ItemEntry item = selectedItem();
		if (item == null) {
			return ItemStack.EMPTY;
		}
		return EvolutionTooltipHelper.resolvePlayerStack(item);
	}

	private java.util.List<EvolutionCatalog.NodeEntry> cachedNodes = java.util.List.of();

	private int cachedNodesRevision = -1;

	/**
	 * Uses the server-sent nodes when they belong to the selected slot. Otherwise it builds nodes
	 * from the player's stack and caches them, rebuilding only when the revision hash changes or
	 * has been reset to -1.
	 */
	private java.util.List<EvolutionCatalog.NodeEntry> currentNodes() {
		if (this.selectedSlot.equals(this.data.selectedSlot()) && !this.data.nodes().isEmpty()) {
			return this.data.nodes();
		}
		EvolutionCatalog.ItemEntry item = this.selectedItem();
		// Only slot, unlocked, unspent points and level feed the hash. A change in any other item
		// field reuses the cached nodes.
		int revision = item == null ? 0 : java.util.Objects.hash(item.slot(), item.unlocked(), item.unspentPoints(),
				item.level());
		if (revision != cachedNodesRevision) {
			cachedNodes = EvolutionCatalog.nodeEntriesForStack(this.selectedStack());
			cachedNodesRevision = revision;
		}
		return cachedNodes;
	}

	@Override
	protected void init() {
		super.init();
		// init can run more than once, from the constructor and again when the screen is shown.
		// Clearing first avoids stacking duplicate close buttons.
		this.clearWidgets();
		this.cachedLayout = EvolutionUiTheme.layout(this.width, this.height);
		int closeSize = EvolutionUiTheme.closeButtonSize(this.cachedLayout);
		this.closeButton = new StyledShopButton(
				this.cachedLayout.left() + this.cachedLayout.s(10),
				this.cachedLayout.top() + this.cachedLayout.s(10),
				closeSize,
				closeSize,
				Component.literal("X"),
				ShopUiTheme.ButtonStyle.GHOST,
				this::onClose);
		this.addRenderableWidget(this.closeButton);
	}

	@Override
	public void resize(int newWidth, int newHeight) {
		super.resize(newWidth, newHeight);
		this.cachedLayout = EvolutionUiTheme.layout(this.width, this.height);
		// Moves the existing button in place to the recomputed layout instead of rebuilding the
		// widgets.
		if (this.closeButton != null) {
			int closeSize = EvolutionUiTheme.closeButtonSize(this.cachedLayout);
			this.closeButton.setX(this.cachedLayout.left() + this.cachedLayout.s(10));
			this.closeButton.setY(this.cachedLayout.top() + this.cachedLayout.s(10));
			this.closeButton.setWidth(closeSize);
			this.closeButton.setHeight(closeSize);
		}
	}

	private void selectItem(String slot) {
		// Clicking the slot that is already selected returns early, so the current pan and zoom
		// are kept.
		if (slot == null || slot.isBlank() || slot.equals(selectedSlot)) {
			return;
		}
		selectedSlot = slot;
		treeView = EvolutionUiTheme.TreeView.reset();
		needsTreeFit = true;
		cachedNodesRevision = -1;
		statusMessage = "";
	}

	/**
	 * Only sends the request and shows pending text; the node list is not changed here.
	 */
	private void unlockNode(String nodeId, int amount) {
		EvolutionCatalog.ItemEntry item = selectedItem();
		if (item == null) {
			return;
		}
		ClientPacketDistributor.sendToServer(
				new TrupePayloads.EvolutionActionPayload("unlock", item.slot(), nodeId, amount));
		statusMessage = "Aplicando...";
		statusColor = 0xFF27AE60;
	}

	private void refundNode(String nodeId, int amount) {
		EvolutionCatalog.ItemEntry item = selectedItem();
		if (item == null) {
			return;
		}
		ClientPacketDistributor.sendToServer(
				new TrupePayloads.EvolutionActionPayload("refund", item.slot(), nodeId, amount));
		statusMessage = "Removendo...";
		statusColor = 0xFF27AE60;
	}

	private EvolutionUiTheme.Layout layout() {
		if (this.cachedLayout == null) {
			this.cachedLayout = EvolutionUiTheme.layout(this.width, this.height);
		}
		return this.cachedLayout;
	}

	private void beginPan(double mouseX, double mouseY) {
		panCandidate = true;
		treeDragging = false;
		pendingNodeClick = false;
		pendingNodeId = "";
		panMouseStartX = mouseX;
		panMouseStartY = mouseY;
		panStartX = treeView.panX();
		panStartY = treeView.panY();
	}

	/**
	 * Like beginPan, but it also remembers the node, button and shift state, so the release can
	 * act if no drag happened.
	 */
	private void beginNodeInteraction(String nodeId, double mouseX, double mouseY, int button, boolean shift) {
		panCandidate = true;
		treeDragging = false;
		pendingNodeClick = true;
		pendingNodeId = nodeId;
		pendingMouseButton = button;
		pendingShift = shift;
		panMouseStartX = mouseX;
		panMouseStartY = mouseY;
		panStartX = treeView.panX();
		panStartY = treeView.panY();
	}

	/**
	 * Example: panStartX 10, press at x=100 and mouse now at 130 gives panX 40. Zoom is kept.
	 */
	private void updatePan(double mouseX, double mouseY) {
		treeView = new EvolutionUiTheme.TreeView(
				panStartX + (float) (mouseX - panMouseStartX),
				panStartY + (float) (mouseY - panMouseStartY),
				treeView.zoom());
	}

	/**
	 * Shift sends 10, otherwise 1. The right button (1) refunds: stack nodes always send a
	 * request, and other nodes only when ACTIVE. The left button always unlocks stack nodes and
	 * unlocks other nodes only when AVAILABLE. Other states just show a message.
	 */
	private void handlePendingNodeClick() {
		int amount = pendingShift ? 10 : 1;
		String nodeId = pendingNodeId;
		if (pendingMouseButton == 1) {
			if (EvolutionTreeRegistry.isStackNodeId(nodeId)) {
				refundNode(nodeId, amount);
				return;
			}
			EvolutionCatalog.NodeEntry node = findNode(nodeId);
			// The node may be missing if the node list changed since the press.
			if (node == null) {
				return;
			}
			if ("ACTIVE".equals(node.state()) || EvolutionTreeRegistry.isStackNodeId(nodeId)) {
				refundNode(nodeId, amount);
			} else {
				statusMessage = "Nada para remover neste atributo.";
				statusColor = 0xFFE74C3C;
			}
			return;
		}
		if (EvolutionTreeRegistry.isStackNodeId(nodeId)) {
			unlockNode(nodeId, amount);
			return;
		}
		EvolutionCatalog.NodeEntry node = findNode(nodeId);
		if (node == null) {
			return;
		}
		if ("AVAILABLE".equals(node.state())) {
			unlockNode(nodeId, amount);
		} else if ("ACTIVE".equals(node.state())) {
			statusMessage = node.label() + " ja esta ativo.";
			statusColor = 0xFF27AE60;
		} else {
			statusMessage = "Desbloqueie os pre-requisitos ou suba o nivel do item.";
			statusColor = 0xFFE74C3C;
		}
	}

	/**
	 * Draw order matters. The tree pass must run before the icons, because it yields the bounds
	 * they use. Icons go on a later stratum above the panel. Widgets come next, and tooltips last
	 * so they cover everything.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		EvolutionUiTheme.Layout layout = layout();
		Font font = Minecraft.getInstance().font;
		EvolutionCatalog.ItemEntry selected = selectedItem();
		java.util.List<EvolutionCatalog.NodeEntry> nodes = currentNodes();

		EvolutionUiTheme.drawPanel(graphics, layout);
		EvolutionUiTheme.drawHeader(graphics, font, layout, selected);
		EvolutionUiTheme.drawInventoryRow(graphics, font, layout, data.items(), selectedSlot, itemScrollOffset);
		// The fit happens before drawing, so a new selection shows fitted on that same frame.
		if (needsTreeFit || !selectedSlot.equals(lastFitSlot)) {
			EvolutionUiTheme.TreeViewport fitVp = EvolutionUiTheme.treeViewport(layout);
			treeView = EvolutionUiTheme.fitToViewport(fitVp, nodes, layout);
			lastFitSlot = selectedSlot;
			needsTreeFit = false;
		}
		EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.treeViewport(layout);
		EvolutionUiTheme.TreeDrawResult treeResult = EvolutionUiTheme.drawTree(graphics, font, layout, viewport, nodes, treeView, mouseX, mouseY);
		nodeBounds = treeResult.bounds();
		hoveredNodeId = treeResult.hoveredNodeId();
		if (!statusMessage.isBlank()) {
			EvolutionUiTheme.drawFooter(graphics, font, layout, statusMessage, statusColor);
		}

		graphics.nextStratum();
		drawItemIcons(graphics, font, layout, nodes);

		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		renderTooltips(graphics, font, layout, mouseX, mouseY);
	}

	/**
	 * A hovered node's tooltip wins over an inventory slot tooltip, and only one is shown per
	 * frame.
	 */
	private void renderTooltips(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout, int mouseX, int mouseY) {
		if (!hoveredNodeId.isBlank()) {
			EvolutionCatalog.NodeEntry node = findNode(hoveredNodeId);
			EvolutionTooltipHelper.renderNodeTooltip(graphics, font, node, mouseX, mouseY);
			return;
		}
		String slot = hitInventorySlot(mouseX, mouseY, layout);
		if (slot != null) {
			EvolutionCatalog.ItemEntry item = findItem(slot);
			if (item != null) {
				int sx = slotScreenX(slot, layout);
				int sy = EvolutionUiTheme.inventorySlotY(layout);
				int slotSize = EvolutionUiTheme.inventorySlotSize(layout);
				EvolutionTooltipHelper.renderItemSlotTooltip(graphics, font, item, mouseX, mouseY, sx, sy, slotSize);
			}
		}
	}

	/**
	 * Draws icons only for the slots visible from itemScrollOffset. Slot i sits at x +
	 * i*(slotSize+gap); for example x=20, size 18, gap 2 puts i=2 at 60.
	 */
	private void drawItemIcons(GuiGraphicsExtractor graphics, Font font, EvolutionUiTheme.Layout layout, java.util.List<EvolutionCatalog.NodeEntry> nodes) {
		int x = EvolutionUiTheme.inventorySlotX(layout);
		int y = EvolutionUiTheme.inventorySlotY(layout);
		int slotSize = EvolutionUiTheme.inventorySlotSize(layout);
		int gap = EvolutionUiTheme.inventorySlotGap(layout);
		int visible = EvolutionUiTheme.visibleInventorySlots(layout, slotSize, gap);
		for (int i = 0; i < visible; i++) {
			int index = itemScrollOffset + i;
			if (index >= data.items().size()) {
				break;
			}
			EvolutionCatalog.ItemEntry item = data.items().get(index);
			int sx = x + i * (slotSize + gap);
			ItemStack stack = EvolutionTooltipHelper.resolvePlayerStack(item);
			if (!stack.isEmpty()) {
				UiIconSlots.drawItem(graphics, stack, sx, y, slotSize);
			}
		}

		// Node icons need the bounds from this frame's tree pass.
		if (!nodeBounds.isEmpty()) {
			EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.treeViewport(layout);
			// The scissor clips node icons to the tree viewport. The finally block turns it off
			// even if drawing throws.
			graphics.enableScissor(viewport.x(), viewport.y(), viewport.x() + viewport.w(), viewport.y() + viewport.h());
			try {
				EvolutionUiTheme.drawTreeNodeIcons(graphics, font, nodes, nodeBounds);
			} finally {
				graphics.disableScissor();
			}
		}
	}

	private EvolutionCatalog.ItemEntry findItem(String slot) {
		for (EvolutionCatalog.ItemEntry item : data.items()) {
			if (slot.equals(item.slot())) {
				return item;
			}
		}
		return null;
	}

	private EvolutionCatalog.NodeEntry findNode(String id) {
		for (EvolutionCatalog.NodeEntry node : currentNodes()) {
			if (id.equals(node.id())) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Uses the same slot geometry as drawItemIcons, with half-open ranges, so a pixel on a shared
	 * edge belongs to one slot only. Returns null outside every visible slot.
	 */
	private String hitInventorySlot(double mx, double my, EvolutionUiTheme.Layout layout) {
		int x = EvolutionUiTheme.inventorySlotX(layout);
		int y = EvolutionUiTheme.inventorySlotY(layout);
		int slotSize = EvolutionUiTheme.inventorySlotSize(layout);
		int gap = EvolutionUiTheme.inventorySlotGap(layout);
		int visible = EvolutionUiTheme.visibleInventorySlots(layout, slotSize, gap);
		for (int i = 0; i < visible; i++) {
			int index = itemScrollOffset + i;
			if (index >= data.items().size()) {
				break;
			}
			int sx = x + i * (slotSize + gap);
			if (mx >= sx && mx < sx + slotSize && my >= y && my < y + slotSize) {
				return data.items().get(index).slot();
			}
		}
		return null;
	}

	/**
	 * Returns the first slot's x when the slot is not currently visible.
	 */
	private int slotScreenX(String slot, EvolutionUiTheme.Layout layout) {
		int x = EvolutionUiTheme.inventorySlotX(layout);
		int slotSize = EvolutionUiTheme.inventorySlotSize(layout);
		int gap = EvolutionUiTheme.inventorySlotGap(layout);
		int visible = EvolutionUiTheme.visibleInventorySlots(layout, slotSize, gap);
		for (int i = 0; i < visible; i++) {
			int index = itemScrollOffset + i;
			if (index >= data.items().size()) {
				break;
			}
			if (slot.equals(data.items().get(index).slot())) {
				return x + i * (slotSize + gap);
			}
		}
		return x;
	}

	private boolean isTreeViewport(double mx, double my) {
		return EvolutionUiTheme.treeViewport(layout()).contains(mx, my);
	}

	/**
	 * Only the left (0) and right (1) buttons are handled. A left press on an inventory slot
	 * selects it. Either button on a node starts a node interaction. A left press on empty tree
	 * space starts a pan, and a right press there falls through to super.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0 && event.button() != 1) {
			return super.mouseClicked(event, doubleClick);
		}

		if (event.button() == 0) {
			String slot = hitInventorySlot(event.x(), event.y(), layout());
			if (slot != null) {
				selectItem(slot);
				return true;
			}
		}

		// Shift is read at press time, and that value decides the amount on release.
		boolean shift = Minecraft.getInstance().options.keyShift.isDown();
		for (java.util.Map.Entry<String, EvolutionUiTheme.NodeBounds> entry : nodeBounds.entrySet()) {
			if (entry.getValue().contains(event.x(), event.y())) {
				beginNodeInteraction(entry.getKey(), event.x(), event.y(), event.button(), shift);
				return true;
			}
		}

		if (event.button() == 0 && isTreeViewport(event.x(), event.y())) {
			beginPan(event.x(), event.y());
			return true;
		}

		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Example: a press at x=100 and a drag to 103 does nothing, since 3 is not above 4. A drag
		// to 105 starts panning and cancels the pending click.
		if ((event.button() == 0 || event.button() == 1) && panCandidate) {
			double movedX = event.x() - panMouseStartX;
			double movedY = event.y() - panMouseStartY;
			if (!treeDragging && (Math.abs(movedX) > PAN_DRAG_THRESHOLD || Math.abs(movedY) > PAN_DRAG_THRESHOLD)) {
				treeDragging = true;
				pendingNodeClick = false;
			}
			if (treeDragging) {
				updatePan(event.x(), event.y());
				return true;
			}
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if ((event.button() != 0 && event.button() != 1) || !panCandidate) {
			return super.mouseReleased(event);
		}
		// The click fires only if there was no pan and the button released is the one pressed.
		if (pendingNodeClick && !treeDragging && event.button() == pendingMouseButton) {
			handlePendingNodeClick();
		}
		// The state is cleared after every handled release, so the next press starts fresh.
		panCandidate = false;
		treeDragging = false;
		pendingNodeClick = false;
		pendingNodeId = "";
		pendingMouseButton = -1;
		pendingShift = false;
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		EvolutionUiTheme.Layout layout = layout();
		// Over the tree, the wheel zooms about the cursor. Over the inventory band, it scrolls one
		// slot per event, clamped to [0, items - visible]; for example 10 items with 6 visible
		// gives offset 0..4.
		if (scrollY != 0.0 && isTreeViewport(mouseX, mouseY)) {
			EvolutionUiTheme.TreeViewport viewport = EvolutionUiTheme.treeViewport(layout);
			treeView = treeView.withWheelZoom(scrollY, mouseX, mouseY, viewport);
			return true;
		}
		if (scrollY != 0.0 && mouseY >= layout.invTop() && mouseY <= layout.invBottom()) {
			int slotSize = EvolutionUiTheme.inventorySlotSize(layout);
			int gap = EvolutionUiTheme.inventorySlotGap(layout);
			int visible = EvolutionUiTheme.visibleInventorySlots(layout, slotSize, gap);
			int maxOffset = Math.max(0, data.items().size() - visible);
			itemScrollOffset = Math.max(0, Math.min(maxOffset, itemScrollOffset + (scrollY > 0 ? -1 : 1)));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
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
