/*
 * Declares the mod's config entries on one shared ModConfigSpec builder and builds SPEC from them.
 * The static fields are initialized in textual order, so each define call appends its entry before
 * build() runs. Values are read with get() at call sites. For example, TrupeAccessGuard reads
 * API_TOKEN and treats a null or blank value as unconfigured.
 */
package br.com.torsania.truperpg;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class TrupeConfig
{
    /**
     * Shared builder; each static initializer below appends one entry to it in declaration order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> API_URL = BUILDER
        .comment(
            "URL base do site Trupe Academy (sem barra no final).",
            " O mod nao conecta no MySQL \u2014 so usa esta URL para a API HTTP do site.")
        .define("apiUrl", "https://www.site.example");

    /**
     * The placeholder default is not blank, so TrupeAccessGuard's blank-token checks treat it as a
     * configured token.
     */
    public static final ModConfigSpec.ConfigValue<String> API_TOKEN = BUILDER
        .comment(
            "Token MOD_API_TOKEN \u2014 deve ser igual ao .env do site (Square Cloud).",
            " Credenciais MySQL (DB_PASSWORD etc.) ficam apenas no site, nao aqui.")
        .define("apiToken", "YOUR_MOD_API_TOKEN");

    /**
     * defineInRange bounds the value to 5..300 seconds, and values outside that range fail the
     * spec's range check.
     */
    public static final ModConfigSpec.IntValue POLL_INTERVAL_SECONDS = BUILDER
        .comment(
            "Intervalo entre verifica\u00e7\u00f5es de entregas pendentes (segundos)",
            " Default: 30",
            " Range: 5 ~ 300")
        .defineInRange("pollIntervalSeconds", 30, 5, 300);

    public static final ModConfigSpec.BooleanValue TAB_LIST_ENABLED = BUILDER
        .comment("Personalizar tab list (tecla Tab) com dados do site")
        .define("tabListEnabled", true);

    /**
     * The key is still defined so that existing files keep a valid entry, and its 10..300 range is
     * still enforced.
     */
    public static final ModConfigSpec.IntValue TAB_LIST_UPDATE_SECONDS = BUILDER
        .comment(
            "(Legado) Nao usado \u2014 a tab list atualiza apenas quando o jogador entra.",
            " Mantido para compatibilidade de arquivos de config antigos.")
        .defineInRange("tabListUpdateSeconds", 30, 10, 300);

    public static final ModConfigSpec.ConfigValue<String> BAN_APPEAL_PATH = BUILDER
        .comment("Caminho no site exibido para jogadores banidos abrirem ticket de revisao.")
        .define("banAppealPath", "/support/tickets/new?type=account");

    public static final ModConfigSpec.BooleanValue MARKETPLACE_SPOTLIGHT_ENABLED = BUILDER
        .comment("Exibir toast in-game promovendo anuncios ativos do marketplace do site.")
        .define("marketplaceSpotlightEnabled", true);

    public static final ModConfigSpec.IntValue MARKETPLACE_SPOTLIGHT_INTERVAL_SECONDS = BUILDER
        .comment(
            "Intervalo entre toasts de marketplace (segundos). Default: 1800 (30 minutos).",
            " Range: 60 ~ 3600")
        .defineInRange("marketplaceSpotlightIntervalSeconds", 1800, 60, 3600);

    public static final ModConfigSpec.BooleanValue ACCESS_GATE_ENABLED = BUILDER
        .comment("Bloqueia jogadores sem Discord vinculado e protege nick/UUID contra uso indevido.")
        .define("accessGateEnabled", true);

    /**
     * Bounds are 5..120 seconds, with 20 as the default.
     */
    public static final ModConfigSpec.IntValue ACCESS_RECHECK_SECONDS = BUILDER
        .comment(
            "Intervalo para reverificar acesso apos vincular Discord/Minecraft (segundos).",
            " Range: 5 ~ 120")
        .defineInRange("accessRecheckSeconds", 20, 5, 120);

    /**
     * Must stay after every define call, because entries defined after build() would not be part
     * of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private TrupeConfig() {
    }
}
