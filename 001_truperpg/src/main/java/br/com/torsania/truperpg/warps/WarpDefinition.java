package br.com.torsania.truperpg.warps;

/**
 * Um destino do menu de warps, como lido de warps.json. Um destination em branco faz o warp rodar
 * o command; uma permission em branco libera o warp a todos.
 */
public record WarpDefinition(
        String id,
        int slot,
        String icon,
        String name,
        String destination,
        String command,
        String permission,
        boolean safe,
        boolean closeOnUse,
        int cooldownSeconds
) {
    public static WarpDefinition defaults(String id, int slot, String icon, String name, String destination) {
        return new WarpDefinition(id, slot, icon, name, destination, "", "", true, true, 3);
    }
}
