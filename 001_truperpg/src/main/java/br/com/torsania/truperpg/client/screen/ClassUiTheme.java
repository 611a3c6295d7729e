/*
 * Draws the Class tab of the RPG panel and the purchase dialog for class powers. drawClassPanel
 * lays out a clipped, scrollable column: a header, an optional setup banner, then either race
 * cards, or the chosen race followed by line cards, or the chosen line followed by the active
 * class card, an abilities grid and the evolution tree of node cards. Every clickable card is
 * stored in a bounds map under a prefixed key ("race:", "line:", "ability:", "node:",
 * "action:evolve"), and renderHoverTooltip turns the hovered key into tooltip lines.
 * drawClassItemIcons and estimateContentHeight walk the same section order with the shared
 * card-height helpers, one to place item icons and one to bound scrolling, so a layout change in
 * one must be carried into the others.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.playerclass.ClassCatalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shared draw logic for the Class tab.
 */
public final class ClassUiTheme {
	/**
	 * Only static members; the class is never instantiated.
	 */
	private ClassUiTheme() {
	}

	/**
	 * Cap on wrapped description lines for node cards and the active class card; text beyond it is
	 * cut, and the last kept line ends in "...".
	 */
	private static final int DESC_LINES = 3;
	/**
	 * Shared by drawLineCard and lineCardHeight, so a line card is drawn with the same number of
	 * summary lines it was measured with.
	 */
	private static final int LINE_SUMMARY_LINES = 2;

	/** Clickable rectangles for the active draw pass. */
	public record NodeBounds(int x, int y, int w, int h) {
		/**
		 * Half-open test: the right and bottom edges are excluded, so two rectangles that share an
		 * edge never both claim a point on it.
		 */
		boolean contains(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	/**
	 * Within this class the last two fields are always ""; race and line hovers are reported only
	 * through the prefixed hoveredKey.
	 */
	public record DrawResult(Map<String, NodeBounds> bounds, String hoveredKey, String hoveredRaceId, String hoveredLineId) {
		/**
		 * Used when the catalog is disabled: an immutable empty map means nothing on the panel is
		 * clickable or hoverable.
		 */
		public static DrawResult empty() {
			return new DrawResult(Map.of(), "", "", "");
		}
	}

	/**
	 * One scroll unit in pixels; scroll offsets are counted in these units and multiplied by this
	 * value in drawClassPanel and drawClassItemIcons.
	 */
	static int scrollStep(EvolutionUiTheme.Layout layout) {
		return layout.s(16);
	}

	/**
	 * Returns the largest scroll offset in steps. Overflow is the estimated content height minus
	 * the panel height, plus an s(12) bottom margin. Example, if s(16) is 16: content 400 and
	 * panel 300 give overflow 112, and (112 + 15) / 16 = 7 steps.
	 */
	static int maxScrollOffset(EvolutionUiTheme.Layout layout,
							   ClassCatalog.ProgressData progress, Font font) {
		int panelH = EvolutionUiTheme.rpgMainH(layout);
		int contentH = estimateContentHeight(layout, progress, font);
		int overflow = contentH - panelH + layout.s(12);
		// Content that fits, with its margin, cannot be scrolled at all.
		if (overflow <= 0) {
			return 0;
		}
		// Ceiling division, so a final partial step still brings the bottom of the content into
		// view.
		return (overflow + scrollStep(layout) - 1) / scrollStep(layout);
	}

	public static DrawResult drawClassPanel(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
											ClassCatalog.ProgressData progress, int playerLevel,
											int scrollOffset, int mouseX, int mouseY) {
		// A disabled catalog shows only a centered message and registers no bounds;
		// drawClassItemIcons returns early in the same case.
		if (!progress.enabled()) {
			drawCentered(g, font, layout, "Catalogo de classes indisponivel", "Reinicie o servidor ou atualize o mod.");
			return DrawResult.empty();
		}

		int panelX = EvolutionUiTheme.rpgMainX(layout);
		int panelY = EvolutionUiTheme.rpgMainY(layout);
		int panelW = EvolutionUiTheme.rpgMainW(layout);
		int panelH = EvolutionUiTheme.rpgMainH(layout);

		// Dark background followed by four 1-pixel border strips: top, bottom, left and right.
		g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF141414);
		g.fill(panelX, panelY, panelX + panelW, panelY + 1, 0xFF3A3A3A);
		g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF3A3A3A);
		g.fill(panelX, panelY, panelX + 1, panelY + panelH, 0xFF3A3A3A);
		g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF3A3A3A);

		int scrollPx = scrollOffset * scrollStep(layout);
		// Insertion order matters: findHoveredKey lets later entries win, and the sync button is
		// put in last, so it wins over any card beneath it.
		Map<String, NodeBounds> bounds = new LinkedHashMap<>();

		// Scrolled content is clipped to the panel. The finally block turns the scissor off even
		// if drawing throws, so the clip cannot stay on for later drawing.
		EvolutionUiTheme.enablePanelClip(g, panelX, panelY, panelW, panelH);
		try {
			drawScrollableContent(g, font, layout, progress, playerLevel, panelX, panelY, panelW, panelH, scrollPx, mouseX, mouseY, bounds);
		} finally {
			g.disableScissor();
		}

		// Drawn after the clip is removed and at a fixed panel position, so the button does not
		// scroll with the content.
		drawPinnedSyncButton(g, font, layout, progress, playerLevel, panelX, panelY, panelW, panelH, mouseX, mouseY, bounds);

		// Resolved only after every rectangle, including the sync button, is in the map.
		String hoveredKey = findHoveredKey(bounds, mouseX, mouseY);
		return new DrawResult(bounds, hoveredKey, "", "");
	}

	/**
	 * Iterates in insertion order and keeps the last rectangle containing the point, so where
	 * rectangles overlap, the one put into bounds later wins. Returns "" when nothing is hit.
	 */
	private static String findHoveredKey(Map<String, NodeBounds> bounds, int mouseX, int mouseY) {
		String hit = "";
		for (Map.Entry<String, NodeBounds> entry : bounds.entrySet()) {
			if (entry.getValue().contains(mouseX, mouseY)) {
				hit = entry.getKey();
			}
		}
		return hit;
	}

	/** Rich hover tooltip for class panel elements. */
	static void renderHoverTooltip(GuiGraphicsExtractor g, Font font, ClassCatalog.ProgressData progress,
								   String hoveredKey, int mouseX, int mouseY) {
		// Null and blank keys produce no tooltip; findHoveredKey returns "" when nothing is hit.
		if (hoveredKey == null || hoveredKey.isBlank()) {
			return;
		}
		List<Component> lines = new ArrayList<>();
		// substring(5) strips the five-character prefixes "node:", "race:" and "line:", and
		// substring(8) strips "ability:". An id with no matching entry adds no lines, so no
		// tooltip is shown.
		if (hoveredKey.startsWith("node:")) {
			String key = hoveredKey.substring(5);
			progress.nodes().stream().filter(n -> n.key().equals(key)).findFirst().ifPresent(node -> appendNodeTooltip(lines, node));
		} else if (hoveredKey.startsWith("race:")) {
			String id = hoveredKey.substring(5);
			progress.races().stream().filter(r -> r.id().equals(id)).findFirst().ifPresent(race -> {
				lines.add(Component.literal(race.name()).withStyle(s -> s.withColor(0xFFF1C40F)));
				appendWrapped(lines, race.description());
				if (!race.abilities().isEmpty()) {
					lines.add(Component.literal("Forcas: " + String.join(", ", race.abilities())));
				}
			});
		} else if (hoveredKey.startsWith("line:")) {
			String id = hoveredKey.substring(5);
			progress.lines().stream().filter(l -> l.id().equals(id)).findFirst().ifPresent(line -> {
				lines.add(Component.literal(line.name()).withStyle(s -> s.withColor(0xFFF39C12)));
				appendWrapped(lines, line.summary());
			});
		} else if (hoveredKey.startsWith("ability:")) {
			String id = hoveredKey.substring(8);
			progress.abilities().stream().filter(a -> a.id().equals(id)).findFirst().ifPresent(ability -> {
				// A purchasable ability shows its price and how to buy it, and the lambda returns
				// there. A plain locked ability shows no tooltip at all, even though its slot
				// still has bounds.
				if (ability.purchaseLocked()) {
					lines.add(Component.literal(ability.name()).withStyle(s -> s.withColor(0xFFF1C40F)));
					appendWrapped(lines, ability.description());
					lines.add(Component.literal(ability.purchaseCost() + " moedas").withStyle(s -> s.withColor(0xFFF1C40F)));
					lines.add(Component.literal("Compra permanente"));
					lines.add(Component.literal("Clique para comprar"));
					return;
				}
				if (ability.locked()) {
					return;
				}
				lines.add(Component.literal(ability.name()).withStyle(s -> s.withColor(0xFFF1C40F)));
				appendWrapped(lines, ability.description());
				// A passive ability gets the power-bar hint instead of a cost; an active ability
				// with zero mana cost gets no cost line.
				if (ability.passive()) {
					lines.add(Component.literal("Passivo — selecione na barra de poderes"));
				} else if (ability.manaCost() > 0) {
					lines.add(Component.literal("Custo: " + ability.manaCost() + " mana"));
				}
			});
		} else if ("action:evolve".equals(hoveredKey)) {
			lines.add(Component.literal("Sincronizar tier"));
			lines.add(Component.literal("Atualiza sua classe ao nivel RPG atual."));
		}
		// The tooltip is set only when some branch produced lines.
		if (!lines.isEmpty()) {
			g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
		}
	}

	/**
	 * Tooltip order: name with tier, optional focus, description lines, bonus summary, required
	 * level, then the state label in the same words as the card's state chip.
	 */
	private static void appendNodeTooltip(List<Component> lines, ClassCatalog.NodeEntry node) {
		lines.add(Component.literal(node.name() + " — Tier " + node.tier()).withStyle(s -> s.withColor(0xFFF1C40F)));
		if (!node.focus().isBlank()) {
			lines.add(Component.literal(node.focus()).withStyle(s -> s.withColor(0xFFF39C12)));
		}
		appendWrapped(lines, node.description());
		if (!node.bonuses().isEmpty()) {
			lines.add(Component.literal("Bonus de stats: " + formatBonuses(node.bonuses())));
		}
		lines.add(Component.literal("Requisito: nivel " + node.requiredLevel()));
		lines.add(Component.literal(stateLabel(node.state())));
	}

	/**
	 * Splits only on newlines, not by width, and trims each piece; "a\n\nb" yields three lines,
	 * the middle one empty. Blank or null text adds nothing.
	 */
	private static void appendWrapped(List<Component> lines, String text) {
		if (text == null || text.isBlank()) {
			return;
		}
		for (String part : text.split("\\n")) {
			lines.add(Component.literal(part.trim()));
		}
	}

	/**
	 * Sums the height of the scrollable content in the same section order as
	 * drawScrollableContent. It stops early after the race list when no race is chosen, and after
	 * the line list when no line is chosen, as drawing does. The trailing s(28) adds room below
	 * the last node.
	 */
	private static int estimateContentHeight(EvolutionUiTheme.Layout layout,
											 ClassCatalog.ProgressData progress, Font font) {
		float ts = ShopUiTheme.textScale(layout.scale());
		int panelW = EvolutionUiTheme.rpgMainW(layout);
		int innerW = panelW - layout.s(20);
		int y = layout.s(8) + layout.s(14) + layout.s(14);
		// Same banner height and gap that drawSetupBanner plus its caller consume.
		if (progress.needsSetup()) {
			y += layout.s(34) + layout.s(10);
		}
		y += layout.s(4);
		if (progress.raceId().isBlank()) {
			y += layout.s(14);
			for (ClassCatalog.RaceEntry race : progress.races()) {
				y += raceCardHeight(layout, font, innerW, race, ts) + layout.s(6);
			}
			return y;
		}
		// findRace returns null when raceId matches no race; the race heading then adds no height,
		// as in drawing.
		ClassCatalog.RaceEntry activeRace = findRace(progress);
		if (activeRace != null) {
			y += layout.s(12) + paragraphHeight(font, activeRace.description(), innerW, ts * 0.62f, 2) + layout.s(6);
		}
		if (progress.lineId().isBlank()) {
			y += layout.s(14);
			for (ClassCatalog.LineEntry line : progress.lines()) {
				y += lineCardHeight(layout, font, innerW, line, ts) + layout.s(6);
			}
			return y;
		}
		ClassCatalog.LineEntry activeLine = findLine(progress);
		if (activeLine != null) {
			y += layout.s(12) + paragraphHeight(font, activeLine.summary(), innerW, ts * 0.6f, 2) + layout.s(8);
		}
		if (!progress.activeClass().key().isBlank()) {
			y += activeClassCardHeight(layout, font, innerW, progress, ts) + layout.s(10);
		}
		if (!progress.abilities().isEmpty()) {
			// abilitiesSectionHeight gives the grid height that drawAbilitiesRow returns as its
			// own vertical extent.
			y += layout.s(14) + abilitiesSectionHeight(layout, progress.abilities().size()) + layout.s(8);
		}
		y += layout.s(14);
		for (ClassCatalog.NodeEntry node : progress.nodes()) {
			y += nodeCardHeight(layout, font, innerW, node, ts) + layout.s(10);
		}
		y += layout.s(28);
		return y;
	}

	/**
	 * Draws every section top to bottom while advancing y, and registers each card's rectangle
	 * under its prefixed key. y starts at s(8) below the panel top minus the scroll pixels, so
	 * content moves up as the offset grows. Per-card hover flags here only change card colours;
	 * the tooltip key comes from findHoveredKey.
	 */
	private static void drawScrollableContent(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
											  ClassCatalog.ProgressData progress, int playerLevel,
											  int panelX, int panelY, int panelW, int panelH,
											  int scrollPx, int mouseX, int mouseY,
											  Map<String, NodeBounds> bounds) {
		float ts = ShopUiTheme.textScale(layout.scale());
		int y = panelY + layout.s(8) - scrollPx;
		int innerW = panelW - layout.s(20);
		int contentX = panelX + layout.s(10);

		drawSectionHeader(g, font, layout, contentX, y, innerW, "PROGRESSAO DE CLASSE");
		y += layout.s(14);
		EvolutionUiTheme.drawChip(g, font, layout, contentX, y,
				"Nivel RPG " + playerLevel, 0xFF1A1A1A, 0xFF3A3A3A, 0xFFB8B8B8, 0.72f);
		y += layout.s(22);

		// drawSetupBanner returns the banner's bottom edge, and s(10) is added as a gap below it.
		if (progress.needsSetup()) {
			y = drawSetupBanner(g, font, layout, contentX, y, innerW, ts) + layout.s(10);
		}

		y += layout.s(4);

		// No race yet: only the race picker is shown, and the method returns before any line,
		// class or node content.
		if (progress.raceId().isBlank()) {
			ShopUiTheme.scaledText(g, font, "Escolha sua raca", contentX, y, 0xFFF5F5F5, ts * 0.82f);
			y += layout.s(14);
			for (ClassCatalog.RaceEntry race : progress.races()) {
				int rowH = raceCardHeight(layout, font, innerW, race, ts);
				boolean hover = mouseX >= contentX && mouseX < contentX + innerW
						&& mouseY >= y && mouseY < y + rowH;
				drawRaceCard(g, font, layout, contentX, y, innerW, rowH, race, hover, ts);
				bounds.put("race:" + race.id(), new NodeBounds(contentX, y, innerW, rowH));
				y += rowH + layout.s(6);
			}
			return;
		}

		ClassCatalog.RaceEntry activeRace = findRace(progress);
		if (activeRace != null) {
			ShopUiTheme.scaledText(g, font, activeRace.name(), contentX, y, 0xFFF1C40F, ts * 0.9f);
			y += layout.s(12);
			y = drawParagraph(g, font, contentX, y, innerW, activeRace.description(), ts * 0.62f, 0xFF7A7A7A, 2) + layout.s(6);
		}

		// Race chosen but no line: only the line picker follows.
		if (progress.lineId().isBlank()) {
			ShopUiTheme.scaledText(g, font, "Escolha sua linhagem", contentX, y, 0xFFF5F5F5, ts * 0.82f);
			y += layout.s(14);
			for (ClassCatalog.LineEntry line : progress.lines()) {
				int rowH = lineCardHeight(layout, font, innerW, line, ts);
				boolean hover = mouseX >= contentX && mouseX < contentX + innerW
						&& mouseY >= y && mouseY < y + rowH;
				drawLineCard(g, font, layout, contentX, y, innerW, rowH, line, hover, ts);
				bounds.put("line:" + line.id(), new NodeBounds(contentX, y, innerW, rowH));
				y += rowH + layout.s(6);
			}
			return;
		}

		ClassCatalog.LineEntry activeLine = findLine(progress);
		if (activeLine != null) {
			ShopUiTheme.scaledText(g, font, activeLine.name(), contentX, y, 0xFFF39C12, ts * 0.84f);
			y += layout.s(12);
			y = drawParagraph(g, font, contentX, y, innerW, activeLine.summary(), ts * 0.6f, 0xFF7A7A7A, 2) + layout.s(8);
		}

		// A blank active class key means there is no class card, and its height is skipped in
		// every pass.
		if (!progress.activeClass().key().isBlank()) {
			int cardH = activeClassCardHeight(layout, font, innerW, progress, ts);
			drawActiveClassCard(g, font, layout, contentX, y, innerW, cardH, progress.activeClass(), ts);
			y += cardH + layout.s(10);
		}

		if (!progress.abilities().isEmpty()) {
			drawSectionHeader(g, font, layout, contentX, y, innerW, "PODERES DA CLASSE");
			y += layout.s(14);
			y = drawAbilitiesRow(g, font, layout, contentX, y, innerW, progress.abilities(), mouseX, mouseY, bounds, ts);
			y += layout.s(8);
		}

		drawSectionHeader(g, font, layout, contentX, y, innerW, "ARVORE DE EVOLUCAO");
		y += layout.s(14);

		List<ClassCatalog.NodeEntry> nodes = progress.nodes();
		for (int i = 0; i < nodes.size(); i++) {
			ClassCatalog.NodeEntry node = nodes.get(i);
			int nodeH = nodeCardHeight(layout, font, innerW, node, ts);
			boolean hover = mouseX >= contentX && mouseX < contentX + innerW
					&& mouseY >= y && mouseY < y + nodeH;
			drawNodeCard(g, font, layout, contentX, y, innerW, nodeH, node, playerLevel, hover, ts);

			// A 2-pixel vertical connector in the first s(8) of the s(10) gap below each node; the
			// last node gets none.
			if (i < nodes.size() - 1) {
				int cx = contentX + innerW / 2;
				g.fill(cx - 1, y + nodeH, cx + 1, y + nodeH + layout.s(8), 0x24E67E22);
			}
			bounds.put("node:" + node.key(), new NodeBounds(contentX, y, innerW, nodeH));
			y += nodeH + layout.s(10);
		}
	}

	/**
	 * Content is placed at fixed offsets: label at s(8), name at s(18), focus chip at s(32),
	 * description from s(54). activeClassCardHeight starts from the same s(54) base. The bonus
	 * block then takes s(28), and the passive section follows.
	 */
	private static void drawActiveClassCard(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
										   int x, int y, int w, int h,
										   ClassCatalog.ActiveClass active, float ts) {
		g.fill(x, y, x + w, y + h, 0xFF1A1A1A);
		g.fill(x, y, x + w, y + 1, 0xFFE67E22);
		g.fill(x, y, x + 3, y + h, 0xFFE67E22);

		int slot = layout.s(36);
		int slotX = x + layout.s(8);
		int slotY = y + layout.s(8);
		UiIconSlots.drawFrame(g, slotX, slotY, slot);
		int textX = slotX + slot + layout.s(8);
		int textW = x + w - textX - layout.s(8);

		ShopUiTheme.scaledText(g, font, "Classe ativa", textX, y + layout.s(8), 0xFF7A7A7A, ts * 0.58f);
		ShopUiTheme.scaledText(g, font, active.name(), textX, y + layout.s(18), 0xFFF1C40F, ts * 0.82f);
		if (!active.focus().isBlank()) {
			EvolutionUiTheme.drawChip(g, font, layout, textX, y + layout.s(32), active.focus(),
					0x24E67E22, 0xFFE67E22, 0xFFF39C12, 0.62f);
		}

		int descY = y + layout.s(54);
		int descH = paragraphHeight(font, active.description(), textW, ts * 0.6f, DESC_LINES);
		drawParagraph(g, font, textX, descY, textW, active.description(), ts * 0.6f, 0xFFF5F5F5, DESC_LINES);
		int sectionY = descY + descH + layout.s(6);

		if (!active.bonuses().isEmpty()) {
			ShopUiTheme.scaledText(g, font, "Bonus de stats:", textX, sectionY, 0xFF7A7A7A, ts * 0.56f);
			drawBonusChips(g, font, layout, textX, sectionY + layout.s(10), textW, active.bonuses(), ts);
			sectionY += layout.s(28);
		}
		// The passive section is a divider line, a "[PASSIVO]" label, and then either the power
		// description or, when that is blank, the power name.
		if (!active.powerName().isBlank()) {
			g.fill(textX, sectionY, x + w - layout.s(8), sectionY + 1, 0xFF3A3A3A);
			sectionY += layout.s(6);
			ShopUiTheme.scaledText(g, font, "[PASSIVO]", textX, sectionY, 0xFF7A7A7A, ts * 0.56f);
			if (!active.powerDescription().isBlank()) {
				drawParagraph(g, font, textX, sectionY + layout.s(10), textW,
						active.powerDescription(), ts * 0.58f, 0xFFB8B8B8, 2);
			} else if (!active.powerName().isBlank()) {
				ShopUiTheme.scaledText(g, font, active.powerName(), textX, sectionY + layout.s(10), 0xFFF39C12, ts * 0.72f);
			}
		}
	}

	/**
	 * node.state() selects the background, the accent strip, and the state chip colour. Any
	 * unrecognized state uses the same grey styling and label as "LOCKED". Hover changes the
	 * background only for AVAILABLE and default states.
	 */
	private static void drawNodeCard(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									 int x, int y, int w, int h,
									 ClassCatalog.NodeEntry node, int playerLevel, boolean hover, float ts) {
		int bg = switch (node.state()) {
			case "ACTIVE" -> 0x24E67E22;
			case "UNLOCKED" -> 0xFF243024;
			case "AVAILABLE" -> hover ? 0xFF2E2A22 : 0xFF262218;
			default -> hover ? 0xFF222222 : 0xFF1A1A1A;
		};
		int accent = switch (node.state()) {
			case "ACTIVE", "AVAILABLE" -> 0xFFE67E22;
			case "UNLOCKED" -> 0xFF2ECC71;
			default -> 0xFF3A3A3A;
		};

		g.fill(x, y, x + w, y + h, bg);
		g.fill(x, y, x + 3, y + h, accent);
		g.fill(x, y, x + w, y + 1, accent);

		int slot = layout.s(32);
		int slotX = x + layout.s(8);
		int slotY = y + layout.s(8);
		UiIconSlots.drawFrame(g, slotX, slotY, slot);

		int textX = slotX + slot + layout.s(8);
		int textW = w - (textX - x) - layout.s(8);

		int badgeY = y + layout.s(6);
		EvolutionUiTheme.drawChip(g, font, layout, textX, badgeY,
				"Tier " + node.tier(), 0xFF121212, accent, 0xFFB8B8B8, 0.58f);
		// The state chip sits at a fixed s(52) to the right of the tier chip, not after its
		// measured width.
		int stateChipX = textX + layout.s(52);
		int stateColor = switch (node.state()) {
			case "ACTIVE" -> 0xFFF1C40F;
			case "AVAILABLE" -> 0xFFF39C12;
			case "UNLOCKED" -> 0xFF2ECC71;
			default -> 0xFF7A7A7A;
		};
		EvolutionUiTheme.drawChip(g, font, layout, stateChipX, badgeY,
				stateLabel(node.state()), 0xFF121212, stateColor, stateColor, 0.56f);

		String req = "Nv " + node.requiredLevel();
		int reqW = ShopUiTheme.scaledFontWidth(font, req, ts * 0.58f);
		// The required level is right-aligned s(8) inside the card's right edge, by measuring its
		// scaled width.
		ShopUiTheme.scaledText(g, font, req, x + w - reqW - layout.s(8), badgeY + layout.s(4), 0xFF7A7A7A, ts * 0.58f);

		ShopUiTheme.scaledText(g, font, node.name(), textX, y + layout.s(26), 0xFFF5F5F5, ts * 0.78f);
		if (!node.focus().isBlank()) {
			ShopUiTheme.scaledText(g, font, node.focus(), textX, y + layout.s(38), 0xFFF39C12, ts * 0.6f);
		}

		int descY = y + layout.s(50);
		drawParagraph(g, font, textX, descY, textW, node.description(), ts * 0.58f, 0xFFB8B8B8, DESC_LINES);

		// The bonus block is anchored to the card bottom (h - s(38)), not to the description,
		// which is why nodeCardHeight reserves s(32) for it.
		if (!node.bonuses().isEmpty()) {
			int bonusY = y + h - layout.s(38);
			ShopUiTheme.scaledText(g, font, "Bonus de stats:", textX, bonusY, 0xFF7A7A7A, ts * 0.54f);
			drawBonusChips(g, font, layout, textX, bonusY + layout.s(10), textW, node.bonuses(), ts);
		}

		// Only LOCKED and AVAILABLE nodes get a level bar, filled by playerLevel / requiredLevel
		// capped at 1; a required level of 0 or less shows a full bar. Example: level 15 of 20
		// gives 0.75. Inside this branch the complete argument is always false, so the bar uses
		// the translucent orange fill.
		if ("LOCKED".equals(node.state()) || "AVAILABLE".equals(node.state())) {
			float progress = node.requiredLevel() <= 0 ? 1f : Math.min(1f, (float) playerLevel / node.requiredLevel());
			int barY = y + h - layout.s(12);
			int barW = textW;
			drawLevelBar(g, layout, textX, barY, barW, layout.s(5), progress,
					"ACTIVE".equals(node.state()) || "UNLOCKED".equals(node.state()));
		}
	}

	/**
	 * ACTIVE races get the orange tint, AVAILABLE ones react to hover and show a "Selecionar"
	 * chip, and any other state is plain. Only the icon frame is drawn here; drawClassItemIcons
	 * draws a book into it at the same s(8), s(6) offset and s(28) size.
	 */
	private static void drawRaceCard(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									 int x, int y, int w, int h,
									 ClassCatalog.RaceEntry race, boolean hover, float ts) {
		int bg = "ACTIVE".equals(race.state()) ? 0x24E67E22
				: "AVAILABLE".equals(race.state()) ? (hover ? 0xFF2A2A2A : 0xFF222222)
				: 0xFF1A1A1A;
		int border = "AVAILABLE".equals(race.state()) || "ACTIVE".equals(race.state()) ? 0xFFE67E22 : 0xFF3A3A3A;
		g.fill(x, y, x + w, y + h, bg);
		g.fill(x, y, x + 3, y + h, border);

		int slot = layout.s(28);
		int raceSlotX = x + layout.s(8);
		int raceSlotY = y + layout.s(6);
		UiIconSlots.drawFrame(g, raceSlotX, raceSlotY, slot);
		int textX = x + layout.s(8) + slot + layout.s(8);
		int textW = w - (textX - x) - layout.s(8);
		ShopUiTheme.scaledText(g, font, race.name(), textX, y + layout.s(6), 0xFFF5F5F5, ts * 0.76f);
		drawParagraph(g, font, textX, y + layout.s(18), textW, race.description(), ts * 0.58f, 0xFF7A7A7A, 2);
		if ("AVAILABLE".equals(race.state())) {
			EvolutionUiTheme.drawChip(g, font, layout, x + w - layout.s(72), y + layout.s(6),
					"Selecionar", 0x24E67E22, 0xFFE67E22, 0xFFF5F5F5, 0.58f);
		}
	}

	/**
	 * Line cards have no icon slot. The summary spans w - s(16), the same width lineCardHeight
	 * measures with.
	 */
	private static void drawLineCard(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									 int x, int y, int w, int h,
									 ClassCatalog.LineEntry line, boolean hover, float ts) {
		int bg = "AVAILABLE".equals(line.state()) ? (hover ? 0xFF2A2A2A : 0xFF222222) : 0xFF1A1A1A;
		g.fill(x, y, x + w, y + h, bg);
		g.fill(x, y, x + 3, y + h, "AVAILABLE".equals(line.state()) ? 0xFFE67E22 : 0xFF3A3A3A);
		ShopUiTheme.scaledText(g, font, line.name(), x + layout.s(8), y + layout.s(6), 0xFFF5F5F5, ts * 0.74f);
		drawParagraph(g, font, x + layout.s(8), y + layout.s(18), w - layout.s(16), line.summary(), ts * 0.58f, 0xFF7A7A7A, LINE_SUMMARY_LINES);
		if ("AVAILABLE".equals(line.state())) {
			EvolutionUiTheme.drawChip(g, font, layout, x + w - layout.s(72), y + layout.s(8),
					"Escolher", 0x24E67E22, 0xFFE67E22, 0xFFF5F5F5, 0.58f);
		}
	}

	/**
	 * Lays abilities out in a grid of maxSlots columns. maxSlots = (w + gap) / (slot + gap), at
	 * least 1; for example w 300, slot 28 and gap 6 give 306 / 34 = 9. Rows are spaced slot + gap
	 * + s(14) apart, leaving room for a name label under each icon. Every ability, locked or not,
	 * registers bounds that include the label strip.
	 */
	private static int drawAbilitiesRow(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
										int x, int y, int w,
										List<ClassCatalog.AbilityEntry> abilities,
										int mouseX, int mouseY,
										Map<String, NodeBounds> bounds, float ts) {
		int slot = layout.s(28);
		int gap = layout.s(6);
		int maxSlots = Math.max(1, (w + gap) / (slot + gap));
		int row = 0;
		int col = 0;
		int startY = y;
		for (ClassCatalog.AbilityEntry ability : abilities) {
			if (col >= maxSlots) {
				col = 0;
				row++;
			}
			int sx = x + col * (slot + gap);
			int sy = y + row * (slot + gap + layout.s(14));
			UiIconSlots.drawFrame(g, sx, sy, slot);
			// Purchasable abilities show their item, or a nether star when there is no item. Plain
			// locked ones get the red-cross overlay. Unlocked ones show their item when it
			// resolves.
			if (ability.purchaseLocked()) {
				drawPurchaseAbilitySlot(g, sx, sy, slot, ability);
			} else if (ability.locked()) {
				drawLockedAbilityOverlay(g, sx, sy, slot);
			} else if (ShopItemIcons.hasItem(ability.iconItem())) {
				UiIconSlots.drawItem(g, ShopItemIcons.resolve(ability.iconItem(), 1), sx, sy, slot);
			}
			boolean hover = mouseX >= sx && mouseX < sx + slot && mouseY >= sy && mouseY < sy + slot + layout.s(14);
			if (hover && !ability.locked() && !ability.purchaseLocked()) {
				g.fill(sx, sy, sx + slot, sy + slot, 0x44FFFFFF);
			}
			if (hover && ability.purchaseLocked()) {
				g.fill(sx, sy, sx + slot, sy + slot, 0x33FFD700);
			}
			if (!ability.locked() && !ability.purchaseLocked()) {
				// fitWidth measures unscaled font width, so the limit is the slot pitch divided by
				// the label scale. Example: pitch 34 at scale 0.52 allows round(65.38) = 65
				// unscaled pixels.
				String label = ShopUiTheme.fitWidth(font, ability.name(), Math.round((slot + gap) / (ts * 0.52f)));
				ShopUiTheme.scaledText(g, font, label, sx, sy + slot + layout.s(2), 0xFF7A7A7A, ts * 0.52f);
			} else if (ability.purchaseLocked()) {
				String label = ShopUiTheme.fitWidth(font, ability.name(), Math.round((slot + gap) / (ts * 0.52f)));
				ShopUiTheme.scaledText(g, font, label, sx, sy + slot + layout.s(2), 0xFF7A7A7A, ts * 0.52f);
			}
			bounds.put("ability:" + ability.id(), new NodeBounds(sx, sy, slot, slot + layout.s(14)));
			col++;
		}
		// Bottom edge after the last row: one full row pitch per used row, counting the current
		// row.
		return startY + ((row + 1) * (slot + gap + layout.s(14)));
	}

	private static void drawPurchaseAbilitySlot(GuiGraphicsExtractor g, int x, int y, int slotSize,
												ClassCatalog.AbilityEntry ability) {
		if (ShopItemIcons.hasItem(ability.iconItem())) {
			UiIconSlots.drawItem(g, ShopItemIcons.resolve(ability.iconItem(), 1), x, y, slotSize);
		} else {
			drawClassIcon(g, x, y, slotSize, 4);
		}
	}

	/**
	 * A dark fill, then two diagonals built from 1-pixel-high strips, each thickness wide,
	 * stepping one pixel per row to form an X. Example: slot 28 gives margin 4, span 20 and
	 * thickness 3.
	 */
	private static void drawLockedAbilityOverlay(GuiGraphicsExtractor g, int x, int y, int slotSize) {
		g.fill(x + 1, y + 1, x + slotSize - 1, y + slotSize - 1, 0xAA101010);
		int margin = Math.max(2, slotSize / 6);
		int span = slotSize - margin * 2;
		int thickness = Math.max(2, slotSize / 8);
		for (int i = 0; i < span; i++) {
			g.fill(x + margin + i, y + margin + i, x + margin + i + thickness, y + margin + i + 1, 0xFFEE3333);
			g.fill(x + slotSize - margin - i - thickness, y + margin + i,
					x + slotSize - margin - i, y + margin + i + 1, 0xFFEE3333);
		}
	}

	/**
	 * A single row of chips in map iteration order. It stops at the first chip that would pass x +
	 * maxW, so that chip and all later bonuses are left out. Chip width is estimated as the scaled
	 * text width plus s(14).
	 */
	private static void drawBonusChips(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									   int x, int y, int maxW, Map<String, Double> bonuses, float ts) {
		int cursorX = x;
		for (Map.Entry<String, Double> entry : bonuses.entrySet()) {
			String label = formatBonusChipLabel(entry.getKey(), entry.getValue());
			float chipTs = ts * 0.56f;
			int chipW = ShopUiTheme.scaledFontWidth(font, label, chipTs) + layout.s(14);
			if (cursorX + chipW > x + maxW) {
				break;
			}
			EvolutionUiTheme.drawChip(g, font, layout, cursorX, y, label, 0xFF1E1E1E, 0xFF3A3A3A, 0xFFB8B8B8, 0.56f);
			cursorX += chipW + layout.s(4);
		}
	}

	/**
	 * Progress is clamped to 0..1 and the fill width rounded; example w 100 at 0.75 gives 75. The
	 * 1-pixel top line is drawn last, over the fill.
	 */
	private static void drawLevelBar(GuiGraphicsExtractor g, EvolutionUiTheme.Layout layout,
									 int x, int y, int w, int h, float progress, boolean complete) {
		g.fill(x, y, x + w, y + h, 0xFF121212);
		int fillW = Math.round(w * Math.clamp(progress, 0f, 1f));
		if (fillW > 0) {
			int color = complete ? 0xFF2ECC71 : 0x24E67E22;
			g.fill(x, y, x + fillW, y + h, color);
		}
		g.fill(x, y, x + w, y + 1, 0xFF3A3A3A);
	}

	private static int lineCardHeight(EvolutionUiTheme.Layout layout, Font font, int innerW,
									 ClassCatalog.LineEntry line, float ts) {
		return layout.s(28) + paragraphHeight(font, line.summary(), innerW - layout.s(16), ts * 0.58f, LINE_SUMMARY_LINES);
	}

	/**
	 * Tier 0 or below maps to a book, tier 2 to an enchanted book, and 3 or above to a nether
	 * star. Callers pass 4 to force the star for purchasable powers.
	 */
	private static void drawClassIcon(GuiGraphicsExtractor g, int x, int y, int size, int tier) {
		ItemStack stack = switch (Math.max(1, tier)) {
			case 1 -> new ItemStack(Items.BOOK);
			case 2 -> new ItemStack(Items.ENCHANTED_BOOK);
			default -> new ItemStack(Items.NETHER_STAR);
		};
		UiIconSlots.drawItem(g, stack, x, y, size);
	}

	private static void drawSectionHeader(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
										  int x, int y, int w, String title) {
		// Header text is scaled to 0.68 of the layout text scale. A 1-pixel underline sits at
		// s(10) below the top.
		float ts = ShopUiTheme.textScale(layout.scale()) * 0.68f;
		ShopUiTheme.scaledText(g, font, title, x, y, 0xFFE67E22, ts);
		g.fill(x, y + layout.s(10), x + w, y + layout.s(11), 0x24E67E22);
	}

	/**
	 * Fixed s(34) tall; returns its bottom edge for the caller to continue from.
	 */
	private static int drawSetupBanner(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									   int x, int y, int w, float ts) {
		int bannerH = layout.s(34);
		g.fill(x, y, x + w, y + bannerH, 0xFF2A2418);
		g.fill(x, y, x + 3, y + bannerH, 0xFFE67E22);
		ShopUiTheme.scaledText(g, font,
				"Configure sua classe uma unica vez (raca + linhagem).",
				x + layout.s(8), y + layout.s(6), 0xFFF5F5F5, ts * 0.62f);
		ShopUiTheme.scaledText(g, font,
				"O tier sera definido automaticamente pelo seu nivel.",
				x + layout.s(8), y + layout.s(18), 0xFF7A7A7A, ts * 0.58f);
		return y + bannerH;
	}

	/**
	 * Starts from the s(54) offset where drawActiveClassCard begins the description. It adds the
	 * capped description height, s(28) when bonuses exist, and s(34) plus the passive text height
	 * when a power name exists. The passive text is picked the same way as in drawing. The result,
	 * plus s(10), is never below s(88).
	 */
	private static int activeClassCardHeight(EvolutionUiTheme.Layout layout, Font font, int innerW,
											 ClassCatalog.ProgressData progress, float ts) {
		ClassCatalog.ActiveClass active = progress.activeClass();
		int h = layout.s(54);
		int textW = innerW - layout.s(52);
		h += paragraphHeight(font, active.description(), textW, ts * 0.6f, DESC_LINES);
		if (!active.bonuses().isEmpty()) {
			h += layout.s(28);
		}
		if (!active.powerName().isBlank()) {
			h += layout.s(34);
			String passiveText = !active.powerDescription().isBlank()
					? active.powerDescription()
					: active.powerName();
			h += paragraphHeight(font, passiveText, textW, ts * 0.58f, 2);
		}
		return Math.max(layout.s(88), h + layout.s(10));
	}

	/**
	 * The s(50) base matches where drawNodeCard starts the description. s(32) is reserved for the
	 * bottom-anchored bonus block and s(14) for the level-bar row, with a floor of s(78).
	 */
	private static int nodeCardHeight(EvolutionUiTheme.Layout layout, Font font, int innerW,
									  ClassCatalog.NodeEntry node, float ts) {
		int textW = innerW - layout.s(48);
		int h = layout.s(50);
		h += paragraphHeight(font, node.description(), textW, ts * 0.58f, DESC_LINES);
		if (!node.bonuses().isEmpty()) {
			h += layout.s(32);
		}
		h += layout.s(14);
		return Math.max(layout.s(78), h);
	}

	/**
	 * s(28) for the name row and padding, plus up to two description lines.
	 */
	private static int raceCardHeight(EvolutionUiTheme.Layout layout, Font font, int innerW,
									 ClassCatalog.RaceEntry race, float ts) {
		int textW = innerW - layout.s(52);
		return layout.s(28) + paragraphHeight(font, race.description(), textW, ts * 0.58f, 2);
	}

	/**
	 * perRow is computed from the panel width minus s(20), which is the innerW drawAbilitiesRow
	 * receives. Example: 10 abilities at 9 per row need 2 rows.
	 */
	private static int abilitiesSectionHeight(EvolutionUiTheme.Layout layout, int count) {
		int slot = layout.s(28);
		int gap = layout.s(6);
		int perRow = Math.max(1, (EvolutionUiTheme.rpgMainW(layout) - layout.s(20) + gap) / (slot + gap));
		// Ceiling division over the same slots per row as drawAbilitiesRow.
		int rows = (count + perRow - 1) / perRow;
		return rows * (slot + gap + layout.s(14));
	}

	/**
	 * Wraps at maxWidth / scale because wrapping measures unscaled font width while drawing scales
	 * the text down. Returns the y just below the last drawn line, or y unchanged for null or
	 * blank text.
	 */
	private static int drawParagraph(GuiGraphicsExtractor g, Font font, int x, int y, int maxWidth,
									 String text, float scale, int color, int maxLines) {
		if (text == null || text.isBlank()) {
			return y;
		}
		List<String> lines = wrapText(font, text, Math.round(maxWidth / scale), maxLines);
		int lineY = y;
		for (String line : lines) {
			ShopUiTheme.scaledText(g, font, line, x, lineY, color, scale);
			lineY += layoutLineHeight(scale);
		}
		return lineY;
	}

	/**
	 * Uses the same wrap and line height as drawParagraph, so measured and drawn paragraphs take
	 * the same height.
	 */
	private static int paragraphHeight(Font font, String text, int maxWidth, float scale, int maxLines) {
		if (text == null || text.isBlank()) {
			return 0;
		}
		return wrapText(font, text, Math.round(maxWidth / scale), maxLines).size() * layoutLineHeight(scale);
	}

	/**
	 * Line height grows in proportion to scale, 12 pixels at scale 0.6, never below 10. Example:
	 * scale 0.6 gives 12, 0.9 gives 18, and 0.3 gives 6, which is raised to 10.
	 */
	private static int layoutLineHeight(float scale) {
		return Math.max(10, Math.round(DESCRIPTION_LINE_BASE * scale / DESCRIPTION_SCALE));
	}

	/**
	 * Reference line height and the scale it applies at; layoutLineHeight scales between them.
	 */
	private static final int DESCRIPTION_LINE_BASE = 12;
	private static final float DESCRIPTION_SCALE = 0.6f;

	/**
	 * Keeps the first maxLines lines and rewrites the last kept line as itself plus "...", cut
	 * back to maxWidth by fitWidth. maxLines must be at least 1; every caller passes 2 or 3.
	 */
	private static List<String> wrapText(Font font, String text, int maxWidth, int maxLines) {
		List<String> lines = wrapTextAll(font, text, maxWidth);
		if (lines.size() > maxLines) {
			List<String> trimmed = new ArrayList<>(lines.subList(0, maxLines));
			String last = trimmed.get(maxLines - 1);
			trimmed.set(maxLines - 1, ShopUiTheme.fitWidth(font, last + "...", maxWidth));
			return trimmed;
		}
		return lines;
	}

	/**
	 * Greedy word wrap: runs of whitespace collapse to single spaces, and words are added while
	 * the line fits. A word too wide on its own takes a line, cut by fitWidth, and the next word
	 * starts a fresh line. Null or blank text gives an empty list.
	 */
	private static List<String> wrapTextAll(Font font, String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		if (text == null || text.isBlank()) {
			return lines;
		}
		String[] words = text.trim().split("\\s+");
		StringBuilder current = new StringBuilder();
		for (String word : words) {
			String candidate = current.isEmpty() ? word : current + " " + word;
			if (font.width(candidate) <= maxWidth) {
				current = new StringBuilder(candidate);
			} else {
				if (!current.isEmpty()) {
					lines.add(current.toString());
					if (font.width(word) <= maxWidth) {
						current = new StringBuilder(word);
					} else {
						lines.add(ShopUiTheme.fitWidth(font, word, maxWidth));
						current = new StringBuilder();
					}
				} else {
					lines.add(ShopUiTheme.fitWidth(font, word, maxWidth));
					current = new StringBuilder();
				}
			}
		}
		if (!current.isEmpty()) {
			lines.add(current.toString());
		}
		return lines;
	}

	/**
	 * Labels shared by node cards and node tooltips; "LOCKED" and any unknown state read
	 * "BLOQUEADO".
	 */
	private static String stateLabel(String state) {
		return switch (state) {
			case "ACTIVE" -> "ATIVO";
			case "AVAILABLE" -> "DISPONIVEL";
			case "UNLOCKED" -> "CONCLUIDO";
			default -> "BLOQUEADO";
		};
	}

	/**
	 * Comma-joined chip labels in map iteration order; an empty map gives "".
	 */
	private static String formatBonuses(Map<String, Double> bonuses) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Double> entry : bonuses.entrySet()) {
			if (!sb.isEmpty()) {
				sb.append(", ");
			}
			sb.append(formatBonusChipLabel(entry.getKey(), entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Lowercases the key with Locale.ROOT so the result does not depend on the user's locale.
	 * Example: ("STR", 5.0) gives "str: +5%".
	 */
	private static String formatBonusChipLabel(String statKey, double value) {
		return statKey.toLowerCase(java.util.Locale.ROOT) + ": +" + formatBonus(value);
	}

	private static String formatBonus(double value) {
		// Values within 0.001 of a whole number print without decimals: 4.9996 gives "5%". Others
		// get one decimal with a dot separator from Locale.ROOT: 12.5 gives "12.5%".
		if (Math.abs(value - Math.rint(value)) < 0.001) {
			return (long) Math.rint(value) + "%";
		}
		return String.format(java.util.Locale.ROOT, "%.1f%%", value);
	}

	/**
	 * First race whose id equals progress.raceId(), or null when none matches.
	 */
	private static ClassCatalog.RaceEntry findRace(ClassCatalog.ProgressData progress) {
		return progress.races().stream()
				.filter(r -> r.id().equals(progress.raceId()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * First line whose id equals progress.lineId(), or null when none matches.
	 */
	private static ClassCatalog.LineEntry findLine(ClassCatalog.ProgressData progress) {
		return progress.lines().stream()
				.filter(l -> l.id().equals(progress.lineId()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Shown only when canSyncTier allows it. Placed s(10) inside the panel's bottom-right corner
	 * in unscrolled coordinates, and registered as "action:evolve".
	 */
	private static void drawPinnedSyncButton(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
											 ClassCatalog.ProgressData progress, int playerLevel,
											 int panelX, int panelY, int panelW, int panelH,
											 int mouseX, int mouseY,
											 Map<String, NodeBounds> bounds) {
		if (!canSyncTier(progress, playerLevel)) {
			return;
		}
		float ts = ShopUiTheme.textScale(layout.scale());
		int btnW = layout.s(120);
		int btnH = layout.s(20);
		int btnX = panelX + panelW - btnW - layout.s(10);
		int btnY = panelY + panelH - btnH - layout.s(10);
		boolean hover = mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
		g.fill(btnX, btnY, btnX + btnW, btnY + btnH, hover ? 0xFFE67E22 : 0x24E67E22);
		g.fill(btnX, btnY, btnX + btnW, btnY + 1, 0xFF3A3A3A);
		ShopUiTheme.scaledCenteredText(g, font, "Sincronizar", btnX + btnW / 2, btnY + layout.s(5), 0xFFF5F5F5, ts * 0.72f);
		bounds.put("action:evolve", new NodeBounds(btnX, btnY, btnW, btnH));
	}

	/**
	 * byLevel is the highest tier key whose level requirement playerLevel meets. It is capped by
	 * the highest node tier in the line. Either being 0 returns 0. Example: tiers {1:1, 2:20,
	 * 3:40} at level 25 give 2, and a line whose nodes reach only tier 1 gives 1.
	 */
	private static int deservedTierForProgress(ClassCatalog.ProgressData progress, int playerLevel) {
		int byLevel = 0;
		for (Map.Entry<Integer, Integer> entry : progress.requirements().classTiers().entrySet()) {
			if (playerLevel >= entry.getValue() && entry.getKey() > byLevel) {
				byLevel = entry.getKey();
			}
		}
		int lineMax = progress.nodes().stream().mapToInt(ClassCatalog.NodeEntry::tier).max().orElse(0);
		if (byLevel > 0 && lineMax > 0) {
			return Math.min(byLevel, lineMax);
		}
		return 0;
	}

	/**
	 * No sync during setup or before a line is chosen. Sync is offered when the deserved tier is
	 * above the current class tier. At an equal, positive tier, it is offered if any node of that
	 * tier has a key other than the current classKey.
	 */
	private static boolean canSyncTier(ClassCatalog.ProgressData progress, int playerLevel) {
		if (progress.needsSetup() || progress.lineId().isBlank()) {
			return false;
		}
		int deserved = deservedTierForProgress(progress, playerLevel);
		if (deserved > progress.classTier()) {
			return true;
		}
		if (deserved > 0 && deserved == progress.classTier()) {
			return progress.nodes().stream()
					.filter(node -> node.tier() == deserved)
					.anyMatch(node -> !node.key().equals(progress.classKey()));
		}
		return false;
	}

	/** Draws the item icons of the class panel in a separate pass, using the same layout as the panel. */
	public static void drawClassItemIcons(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
										  ClassCatalog.ProgressData progress, int playerLevel, int scrollOffset) {
		// Same early exit as drawClassPanel, so icons are never drawn over the disabled message.
		if (!progress.enabled()) {
			return;
		}
		float ts = ShopUiTheme.textScale(layout.scale());
		int panelX = EvolutionUiTheme.rpgMainX(layout);
		int panelY = EvolutionUiTheme.rpgMainY(layout);
		int panelW = EvolutionUiTheme.rpgMainW(layout);
		int scrollPx = scrollOffset * scrollStep(layout);
		// Starts below the header (s(14)) and the level chip (s(22)), matching the y that
		// drawScrollableContent reaches before the banner.
		int y = panelY + layout.s(8) - scrollPx + layout.s(14) + layout.s(22);
		int innerW = panelW - layout.s(20);
		int contentX = panelX + layout.s(10);

		if (progress.needsSetup()) {
			y += layout.s(34) + layout.s(10);
		}
		y += layout.s(4);

		if (progress.raceId().isBlank()) {
			y += layout.s(14);
			for (ClassCatalog.RaceEntry race : progress.races()) {
				int rowH = raceCardHeight(layout, font, innerW, race, ts);
				int slot = layout.s(28);
				// Every race card gets a book, at the offset and size of drawRaceCard's frame.
				drawClassIcon(g, contentX + layout.s(8), y + layout.s(6), slot, 1);
				y += rowH + layout.s(6);
			}
			return;
		}

		ClassCatalog.RaceEntry activeRace = findRace(progress);
		if (activeRace != null) {
			y += layout.s(12);
			y += paragraphHeight(font, activeRace.description(), innerW, ts * 0.62f, 2) + layout.s(6);
		}

		// Line cards have no icons; only y advances before returning.
		if (progress.lineId().isBlank()) {
			y += layout.s(14);
			for (ClassCatalog.LineEntry line : progress.lines()) {
				y += lineCardHeight(layout, font, innerW, line, ts) + layout.s(6);
			}
			return;
		}

		ClassCatalog.LineEntry activeLine = findLine(progress);
		if (activeLine != null) {
			y += layout.s(12);
			y += paragraphHeight(font, activeLine.summary(), innerW, ts * 0.6f, 2) + layout.s(8);
		}

		if (!progress.activeClass().key().isBlank()) {
			int slot = layout.s(36);
			// Same s(8), s(8) offset and s(36) size as the frame in drawActiveClassCard; the icon
			// follows the active class tier.
			drawClassIcon(g, contentX + layout.s(8), y + layout.s(8), slot, progress.activeClass().tier());
			y += activeClassCardHeight(layout, font, innerW, progress, ts) + layout.s(10);
		}

		if (!progress.abilities().isEmpty()) {
			y += layout.s(14);
			y = drawAbilitiesRowIcons(g, layout, contentX, y, innerW, progress.abilities()) + layout.s(8);
		}

		y += layout.s(14);
		for (ClassCatalog.NodeEntry node : progress.nodes()) {
			int nodeH = nodeCardHeight(layout, font, innerW, node, ts);
			int slot = layout.s(32);
			// Same s(8), s(8) offset and s(32) size as the node card frame; the icon follows the
			// node's tier.
			drawClassIcon(g, contentX + layout.s(8), y + layout.s(8), slot, node.tier());
			y += nodeH + layout.s(10);
		}
	}

	/**
	 * Same grid arithmetic as drawAbilitiesRow, so icons land in its frames and the returned
	 * bottom edge matches. Abilities with no resolvable item fall back to a nether star if
	 * purchasable, otherwise an enchanted book.
	 */
	private static int drawAbilitiesRowIcons(GuiGraphicsExtractor g, EvolutionUiTheme.Layout layout,
											 int x, int y, int w,
											 List<ClassCatalog.AbilityEntry> abilities) {
		int slot = layout.s(28);
		int gap = layout.s(6);
		int maxSlots = Math.max(1, (w + gap) / (slot + gap));
		int row = 0;
		int col = 0;
		int startY = y;
		for (ClassCatalog.AbilityEntry ability : abilities) {
			if (col >= maxSlots) {
				col = 0;
				row++;
			}
			int sx = x + col * (slot + gap);
			int sy = y + row * (slot + gap + layout.s(14));
			if (ShopItemIcons.hasItem(ability.iconItem())) {
				UiIconSlots.drawItem(g, ShopItemIcons.resolve(ability.iconItem(), 1), sx, sy, slot);
			} else {
				drawClassIcon(g, sx, sy, slot, ability.purchaseLocked() ? 4 : 2);
			}
			col++;
		}
		return startY + ((row + 1) * (slot + gap + layout.s(14)));
	}

	/**
	 * Centers two lines on the panel's midpoint, title above and smaller grey subtitle below.
	 */
	private static void drawCentered(GuiGraphicsExtractor g, Font font, EvolutionUiTheme.Layout layout,
									 String title, String subtitle) {
		int panelX = EvolutionUiTheme.rpgMainX(layout);
		int panelY = EvolutionUiTheme.rpgMainY(layout);
		int panelW = EvolutionUiTheme.rpgMainW(layout);
		int panelH = EvolutionUiTheme.rpgMainH(layout);
		float ts = ShopUiTheme.textScale(layout.scale());
		int centerX = panelX + panelW / 2;
		int centerY = panelY + panelH / 2;
		ShopUiTheme.scaledCenteredText(g, font, title, centerX, centerY - layout.s(8), 0xFFF5F5F5, ts);
		ShopUiTheme.scaledCenteredText(g, font, subtitle, centerX, centerY + layout.s(10), 0xFF7A7A7A, ts * 0.85f);
	}

	/**
	 * Screen rectangles from drawClassPowerPurchaseDialog for hit-testing the two buttons. Both
	 * tests are half-open, like NodeBounds.contains.
	 */
	public record PowerPurchaseDialogBounds(int dialogX, int dialogY, int dialogW, int dialogH,
											int confirmX, int confirmY, int confirmW, int confirmH,
											int cancelX, int cancelY, int cancelW, int cancelH) {
		public boolean hitConfirm(double mx, double my) {
			return mx >= confirmX && mx < confirmX + confirmW && my >= confirmY && my < confirmY + confirmH;
		}

		public boolean hitCancel(double mx, double my) {
			return mx >= cancelX && mx < cancelX + cancelW && my >= cancelY && my < cancelY + cancelH;
		}
	}

	static PowerPurchaseDialogBounds drawClassPowerPurchaseDialog(GuiGraphicsExtractor g, Font font,
																  int screenWidth, int screenHeight,
																  ClassCatalog.AbilityEntry ability,
																  double balance, int playerLevel,
																  boolean canAfford, boolean meetsLevel) {
		// Scales down from a 640x360 reference and never above 1. Example: a 320x180 screen gives
		// 0.5, so the dialog is 150x85 pixels.
		float scf = Math.min(1f, Math.min(screenWidth / 640.0f, screenHeight / 360.0f));
		int dialogW = Math.max(1, Math.round(300 * scf));
		int dialogH = Math.max(1, Math.round(170 * scf));
		int dx = (screenWidth - dialogW) / 2;
		int dy = (screenHeight - dialogH) / 2;
		// Text scale follows the dialog scale but never drops below 0.65.
		float ts = Math.max(0.65f, 0.85f * scf);
		int pad = Math.max(1, Math.round(12 * scf));

		// Dims the whole screen behind the dialog before drawing the box.
		g.fill(0, 0, screenWidth, screenHeight, 0xAA000000);
		g.fill(dx, dy, dx + dialogW, dy + dialogH, 0xFF1A1A1A);
		g.fill(dx, dy, dx + dialogW, dy + 1, 0xFFF1C40F);
		g.fill(dx, dy + dialogH - 1, dx + dialogW, dy + dialogH, 0xFF3A3A3A);
		g.fill(dx, dy, dx + 1, dy + dialogH, 0xFF3A3A3A);
		g.fill(dx + dialogW - 1, dy, dx + dialogW, dy + dialogH, 0xFF3A3A3A);

		ShopUiTheme.scaledText(g, font, "Comprar poder de classe", dx + pad, dy + Math.round(10 * scf), 0xFFF1C40F, ts);
		ShopUiTheme.scaledText(g, font, ability.name(), dx + pad, dy + Math.round(28 * scf), 0xFFF5F5F5, ts * 0.92f);
		drawParagraph(g, font, dx + pad, dy + Math.round(44 * scf), dialogW - pad * 2,
				ability.description(), ts * 0.62f, 0xFFB8B8B8, 2);
		ShopUiTheme.scaledText(g, font, "Custo: " + ability.purchaseCost() + " moedas (permanente)",
				dx + pad, dy + Math.round(78 * scf), 0xFFF1C40F, ts * 0.75f);
		ShopUiTheme.scaledText(g, font, "Saldo: " + ShopUiTheme.formatCoins(balance) + " moedas",
				dx + pad, dy + Math.round(92 * scf), 0xFFB8B8B8, ts * 0.7f);
		int btnW = Math.max(1, Math.round(110 * scf));
		int btnH = Math.max(1, Math.round(22 * scf));
		int btnY = dy + dialogH - btnH - Math.max(1, Math.round(14 * scf));
		// Confirm sits left of the dialog's center and cancel right of it, each round(6 * scf) (at
		// least 1) from the center.
		int confirmX = dx + dialogW / 2 - btnW - Math.max(1, Math.round(6 * scf));
		int cancelX = dx + dialogW / 2 + Math.max(1, Math.round(6 * scf));
		// Only canAfford changes the confirm button's look. Its bounds are returned either way, so
		// the caller must check affordability before acting on hitConfirm.
		boolean enabled = canAfford;
		g.fill(confirmX, btnY, confirmX + btnW, btnY + btnH, enabled ? 0x1FF1C40F : 0xFF3A3A3A);
		ShopUiTheme.scaledCenteredText(g, font, "Confirmar", confirmX + btnW / 2, btnY + Math.round(6 * scf),
				enabled ? 0xFFF1C40F : 0xFF7A7A7A, ts * 0.78f);
		g.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, 0xFF3A3A3A);
		ShopUiTheme.scaledCenteredText(g, font, "Cancelar", cancelX + btnW / 2, btnY + Math.round(6 * scf),
				0xFFB8B8B8, ts * 0.78f);
		// The shortfall notice sits just above the buttons.
		if (!canAfford) {
			ShopUiTheme.scaledCenteredText(g, font, "Moedas insuficientes", dx + dialogW / 2,
					btnY - Math.round(10 * scf), 0xFFE74C3C, ts * 0.7f);
		}
		return new PowerPurchaseDialogBounds(dx, dy, dialogW, dialogH,
				confirmX, btnY, btnW, btnH, cancelX, btnY, btnW, btnH);
	}
}
