/*
 * Declares the mod's configuration as static NeoForge ModConfigSpec values. One shared builder
 * collects each key with its comment, its default and, for integers, an allowed range. SPEC is
 * built from that builder once every value has been defined. Code elsewhere can read the typed
 * value handles, such as API_URL or POLL_INTERVAL_SECONDS.
 */
package br.com.torsania.truperpg;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuração do mod.
 */
public final class TrupeConfig {

    /**
     * Shared by every field below. Each define call adds one entry to this builder, in declaration
     * order, so it must be initialized before any of them.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The default has no trailing slash. This matches BAN_APPEAL_PATH, whose default begins with a
     * slash.
     */
    public static final ModConfigSpec.ConfigValue<String> API_URL = BUILDER
            .comment("URL base do site Trupe Academy (sem barra no final).",
                     " O mod nao conecta no MySQL — so usa esta URL para a API HTTP do site.")
            .define("apiUrl", "https://www.game-portal.example");

    public static final ModConfigSpec.ConfigValue<String> API_TOKEN = BUILDER
            .comment("Token MOD_API_TOKEN — deve ser igual ao .env do site (Square Cloud).",
                     " Credenciais MySQL (DB_PASSWORD etc.) ficam apenas no site, nao aqui.")
            .define("apiToken", "YOUR_API_TOKEN");

    /**
     * Inclusive bounds: a value of 5 or 300 is accepted, and the default is 30.
     */
    public static final ModConfigSpec.IntValue POLL_INTERVAL_SECONDS = BUILDER
            .comment("Intervalo entre verificações de entregas pendentes (segundos)",
                     " Default: 30", " Range: 5 ~ 300")
            .defineInRange("pollIntervalSeconds", 30, 5, 300);

    public static final ModConfigSpec.BooleanValue TAB_LIST_ENABLED = BUILDER
            .comment("Personalizar tab list (tecla Tab) com dados do site")
            .define("tabListEnabled", true);

    public static final ModConfigSpec.IntValue TAB_LIST_UPDATE_SECONDS = BUILDER
            .comment("(Legado) Nao usado — a tab list atualiza apenas quando o jogador entra.",
                     " Mantido para compatibilidade de arquivos de config antigos.")
            .defineInRange("tabListUpdateSeconds", 30, 10, 300);

    public static final ModConfigSpec.ConfigValue<String> BAN_APPEAL_PATH = BUILDER
            .comment("Caminho no site exibido para jogadores banidos abrirem ticket de revisao.")
            .define("banAppealPath", "/support/tickets/new?type=account");

    public static final ModConfigSpec.BooleanValue MARKETPLACE_SPOTLIGHT_ENABLED = BUILDER
            .comment("Exibir toast in-game promovendo anuncios ativos do marketplace do site.")
            .define("marketplaceSpotlightEnabled", true);

    /**
     * The default of 1800 seconds is 30 minutes. The bounds of 60 and 3600 allow anywhere from one
     * minute to one hour.
     */
    public static final ModConfigSpec.IntValue MARKETPLACE_SPOTLIGHT_INTERVAL_SECONDS = BUILDER
            .comment("Intervalo entre toasts de marketplace (segundos). Default: 1800 (30 minutos).",
                     " Range: 60 ~ 3600")
            .defineInRange("marketplaceSpotlightIntervalSeconds", 1800, 60, 3600);

    public static final ModConfigSpec.BooleanValue ACCESS_GATE_ENABLED = BUILDER
            .comment("Bloqueia jogadores sem Discord vinculado e protege nick/UUID contra uso indevido.")
            .define("accessGateEnabled", true);

    /**
     * With the default of false, an unreachable site API leads to the "verification unavailable"
     * kick instead of letting the player in.
     */
    public static final ModConfigSpec.BooleanValue ACCESS_GATE_FAIL_OPEN_ON_API_ERROR = BUILDER
            .comment("Se a API do site estiver inacessivel (token errado, HTTP 403, timeout),",
                     " permite entrada em vez de kickar com 'Verificacao indisponivel'.",
                     " Use true temporariamente enquanto corrige apiUrl/apiToken; false em producao segura.")
            .define("accessGateFailOpenOnApiError", false);

    public static final ModConfigSpec.IntValue ACCESS_RECHECK_SECONDS = BUILDER
            .comment("Intervalo para reverificar acesso apos vincular Discord/Minecraft (segundos).",
                     " Range: 5 ~ 120")
            .defineInRange("accessRecheckSeconds", 20, 5, 120);

    public static final ModConfigSpec.BooleanValue JOIN_SPAWN_ON_LOGIN = BUILDER
            .comment("Teleporta jogadores ao spawn de entrada ao entrar no servidor.")
            .define("joinSpawnOnLogin", true);

    public static final ModConfigSpec.ConfigValue<String> JOIN_SPAWN_WORLD = BUILDER
            .comment("Mundo/alias do spawn de entrada (ex.: worldspawn). Usado se nenhum mundo tiver joinSpawn=true no banco.")
            .define("joinSpawnWorld", "worldspawn");

    /**
     * Java runs static initializers from top to bottom. A value declared after this line would
     * therefore be missing from SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor blocks instances, since the class holds only static state.
     */
    private TrupeConfig() {}
}
