package br.com.torsania.truperpg.content.runas;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Ferramentas de runa: cinzel e martelo. Itens simples com durabilidade e sem
 * lógica de uso própria; o tipo é consultado via {@link #kindOf(ItemStack)}.
 */
public class ItemRuneTool extends Item {

    public enum Kind { CHISEL, HAMMER }

    private final Kind kind;

    public ItemRuneTool(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    /** Retorna o {@link Kind} se o stack for uma ferramenta de runa, ou {@code null}. */
    @Nullable
    public static Kind kindOf(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof ItemRuneTool tool)) return null;
        return tool.kind();
    }

    public static boolean isChisel(ItemStack stack) { return kindOf(stack) == Kind.CHISEL; }
    public static boolean isHammer(ItemStack stack) { return kindOf(stack) == Kind.HAMMER; }
}
