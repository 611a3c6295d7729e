/*
 * Holds a fixed table of display names and descriptions for class powers, keyed by power id, and
 * uses it to overwrite the texts of a parsed ClassPower. apply is the only entry point. When the
 * power's id is in the table, apply returns a new power with the table's id, name and description
 * and the original aura, modifiers and passive. Ids absent from the table pass through unchanged,
 * so powers defined only in JSON keep their own texts. The table is built once when the class
 * initializes and cannot change afterwards.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Map;

/** Nomes e descrições pt-BR dos poderes de classe, indexados pelo id do poder. */
final class ClassPowerTexts {

    /**
     * Map.ofEntries throws IllegalArgumentException on a duplicate id during class initialization,
     * so a row that repeats an id stops this class from loading. The map is immutable and its get
     * throws NullPointerException for a null key. Keys must match the id values in
     * class_powers.json exactly, including spelling and case, or the JSON texts are kept. Row
     * order here has no effect, because the map keeps no iteration order.
     */
    private static final Map<String, Text> BY_ID = Map.ofEntries(
            e("postura_defensiva", "Postura Defensiva", "Ganha +3 de armadura e 6% de resistencia a golpes corpo a corpo (Puffish)."),
            e("golpe_preciso", "Golpe Preciso", "+8% de chance critica (Apothic) e +12% de dano com espadas (Puffish)."),
            e("maestria_da_lamina", "Maestria da Lamina", "+15% critico, +20% dano de espada e +5% perfuracao de armadura."),
            e("furia_primordial", "Furia Primordial", "+2 de dano de ataque e +10% de dano corpo a corpo."),
            e("sede_de_sangue", "Sede de Sangue", "+4 de dano, +8% roubo de vida e golpes incendeiam alvos por 2s."),
            e("berserk_divino", "Berserk Divino", "+6 de dano, +15% roubo de vida, +12% critico e aura de furia em combate."),
            e("luz_guerreira", "Luz Guerreira", "+4 de absorcao e +8% de cura recebida."),
            e("bencao_consagrada", "Bencao Consagrada", "+6 absorcao, +12% cura recebida e pulso de regeneracao sagrada."),
            e("bastiao_real", "Bastiao Real", "+10 absorcao, +18% cura, +4 armadura e aura sagrada permanente."),
            e("passo_furtivo", "Passo Furtivo", "+8% esquiva e +10% furtividade (Puffish)."),
            e("golpe_fatal", "Golpe Fatal", "+12% critico, +10% dano corpo a corpo e +8% furtividade."),
            e("contrato_final", "Contrato Final", "+20% critico, +18% dano corpo a corpo e eliminacao silenciosa com aura sombria."),
            e("reagente_vivo", "Reagente Vivo", "+8% cura recebida e +6% dano magico."),
            e("catalise_toxica", "Catalise Toxica", "+12% dano magico, +10% cura e veneno em golpes."),
            e("transmutacao_impossivel", "Transmutacao Impossivel", "+20% dano magico, +15% cura e aura arcana de transmutacao."),
            e("tenacidade_da_rocha", "Tenacidade da Rocha", "+4 armadura e +8% resistencia geral."),
            e("escudo_da_forja", "Escudo da Forja", "+6 armadura, +2 resistencia e +10% dano com machados."),
            e("senhorio_da_guerra", "Senhorio da Guerra", "+10 armadura, +4 resistencia, +15% dano de machado e +8% perfuracao."),
            e("maos_da_forja", "Maos da Forja", "+12% velocidade de mineracao e +6% sorte."),
            e("runas_incandescentes", "Runas Incandescentes", "+18% mineracao, +10% sorte e +8% durabilidade reparada."),
            e("forja_lendaria", "Forja Lendaria", "+25% mineracao, +3 sorte, +15% fortuna e +10% experiencia."),
            e("veio_profundo", "Veio Profundo", "+15% velocidade de picareta e +8% fortuna."),
            e("escavacao_mestra", "Escavacao Mestra", "+22% picareta, +12% fortuna e +6% experiencia."),
            e("dominio_mineral", "Dominio Mineral", "+30% picareta, +18% fortuna, +12% XP e +5% resistencia."),
            e("fundacao_solida", "Fundacao Solida", "+5 armadura e +6% resistencia a projeteis."),
            e("muralha_ancestral", "Muralha Ancestral", "+8 armadura, +10% resistencia e +6% reflexao de dano."),
            e("monumento_eterno", "Monumento Eterno", "+12 armadura, +15% resistencia, +10% reflexao e +4 resistencia."),
            e("olho_do_mercador", "Olho do Mercador", "+2 sorte e +8% experiencia obtida."),
            e("acordo_vantajoso", "Acordo Vantajoso", "+3 sorte, +12% XP e +6% fortuna."),
            e("imperio_das_rotas", "Imperio das Rotas", "+5 sorte, +18% XP, +10% fortuna e +8% esquiva."),
            e("seducao_mortal", "Seducao Mortal", "+6% roubo de vida e +4% dano magico com aura sangrenta."),
            e("banquete_noturno", "Banquete Noturno", "+12% roubo de vida, +8% dano magico e regeneracao noturna."),
            e("monarca_das_trevas", "Monarca das Trevas", "+20% roubo de vida, +15% dano magico, +10% critico e aura de sangue."),
            e("monarca_da_pestes", "Monarca da Pestes", "+30% resistencia, +30% regeneracao, +30% forca. Legiao das Pestes: 10 zombies (100 mana)."),
            e("chama_menor", "Chama Menor", "+8% dano de fogo (Apothic) e resistencia ao fogo em combate."),
            e("heranca_infernal", "Heranca Infernal", "+15% dano de fogo, +10% dano magico e incendio em area."),
            e("ascensao_abissal", "Ascensao Abissal", "+25% fogo, +18% magico, +12% perfuracao e aura infernal."),
            e("pacto_sombrio", "Pacto Sombrio", "+6% dano magico e +6% resistencia magica."),
            e("servidao_ativa", "Servidao Ativa", "+12% magico, +10% resistencia magica e dreno de vida."),
            e("senhorio_infernal", "Senhorio Infernal", "+20% magico, +15% resistencia, +15% roubo de vida e aura demoniaca."),
            e("vazio_hibrido", "Vazio Hibrido", "+6% esquiva e +6% dano corpo a corpo."),
            e("filho_do_vazio", "Filho do Vazio", "+10% dano corpo a corpo, +8% perfuracao e +8% esquiva."),
            e("consumidor_de_luz", "Consumidor de Luz", "+18% corpo a corpo, +15% perfuracao, +12% esquiva e aura do abismo."),
            e("caos_menor", "Caos Menor", "+6% dano de fogo e +5% esquiva."),
            e("vinganca_demoniaca", "Vinganca Demoniaca", "+10% fogo, +8% reflexao de dano e contra-ataque flamejante."),
            e("lideranca_infernal", "Lideranca Infernal", "+18% fogo, +12% reflexao, +10% dano magico e aura infernal."),
            e("raizes_vivas", "Raizes Vivas", "+6% regeneracao natural e cura em grama."),
            e("barreira_viva", "Barreira Viva", "+10% regeneracao, +10% cura e +6% resistencia."),
            e("sabedoria_druidica", "Sabedoria Druídica", "+18% regeneracao, +15% cura, +10% resistencia e aura natural."),
            e("heranca_elfica", "Heranca Elfica", "+4% resistencia magica e +6% esquiva."),
            e("guarda_mistica", "Guarda Mistica", "+10% resistencia magica, +4 armadura e +8% esquiva."),
            e("escudo_arcano", "Escudo Arcano", "+15% resistencia magica, +6 armadura, +12% esquiva e aura mistica."),
            e("sussurro_umbral", "Sussurro Umbral", "+2 destreza, +3 agilidade. Sombra: invisibilidade total por 30 segundos."),
            e("espectro_da_noite", "Espectro da Noite", "+4 inteligencia, +1 vida. Caminho Fantasma: teleporte na mira (5 mana a cada 10 blocos)."),
            e("lamina_do_eclipse", "Lamina do Eclipse", "+3 forca, +1 destreza, +3 resistencia. Lamina Efemera: dano magico, 50% armadura e sangramento por 40s."),
            e("monarca_dos_elfos", "Monarca dos Elfos", "+20% furtividade, +18% dano corpo a corpo, +15% magico e +12% critico. Combo da Sombra: 4 golpes por ataque por 1 minuto."),
            e("melodia_inspiradora", "Melodia Inspiradora", "+6% esquiva e +6% cura."),
            e("sinfonia_tatica", "Sinfonia Tatica", "+12% esquiva, +10% cura e +6% dano a distancia."),
            e("harmonia_da_guerra", "Harmonia da Guerra", "+18% esquiva, +15% cura, +12% dano a distancia e aura sonora."),
            e("fe_inicial", "Fe Inicial", "+6% cura recebida e pulso de regeneracao leve."),
            e("rito_consagrado", "Rito Consagrado", "+12% cura recebida, +10% cura e dano sagrado em golpes."),
            e("milagre_sagrado", "Milagre Sagrado", "+20% cura recebida, +15% cura, +10% magico e aura sagrada."),
            e("olho_agil", "Olho Agil", "+8% dano a distancia e +6% velocidade de projetil de arco."),
            e("rajada_posicional", "Rajada Posicional", "+14% dano a distancia, +10% velocidade de projetil e +6% critico."),
            e("sentinela_impecavel", "Sentinela Impecavel", "+22% dano a distancia, +15% projetil, +12% critico e aura elfica."),
            e("projetil_arcano", "Projetil Arcano", "+8% dano magico e aura arcana leve."),
            e("teoria_avancada", "Teoria Avancada", "+14% dano magico, +8% resistencia magica e +6% critico."),
            e("autoridade_arcana", "Autoridade Arcana", "+22% magico, +12% resistencia, +12% critico e aura arcana intensa."),
            e("magia_inata", "Magia Inata", "+8% dano magico e +6% dano de fogo."),
            e("linhagem_mistica", "Linhagem Mistica", "+14% magico, +12% fogo e +8% resistencia magica."),
            e("feitico_supremo", "Feitico Supremo", "+22% magico, +20% fogo, +12% frio e aura arcana elemental."),
            e("chamado_menor", "Chamado Menor", "+6% dano de invocacoes e +6% dano magico."),
            e("exercito_convocado", "Exercito Convocado", "+12% tamed, +10% magico e +6% resistencia."),
            e("legioes_magicas", "Legioes Magicas", "+20% tamed, +18% magico, +10% resistencia e aura de convocacao."),
            e("toque_dos_mortos", "Toque dos Mortos", "+8% dano magico, +6% roubo de vida e aura necrotica."),
            e("limiar_da_morte", "Limiar da Morte", "+14% magico, +12% roubo de vida e veneno necrotico."),
            e("senhor_da_morte", "Senhor da Morte", "+22% magico, +20% roubo de vida, +12% frio e aura necrotica intensa."),
            e("monarca_da_sombras", "Monarca da Sombras", "+50% resistencia, +50% regeneracao, +50% forca. Legiao das Sombras (100 mana) e Ritual da Aniquilacao (150 mana)."),
            e("vontade_imposta", "Vontade Imposta", "+6% dano magico e +6% resistencia magica."),
            e("soberania_arcana", "Soberania Arcana", "+12% magico, +10% resistencia e +8% perfuracao de protecao."),
            e("overlord", "Overlord", "+20% magico, +15% resistencia, +12% perfuracao e aura de dominacao arcana."));

    /**
     * No instances are made; callers use only the static apply.
     */
    private ClassPowerTexts() {
    }

    /**
     * A null power returns null, which matches parsePower's result for rejected entries, so apply
     * can wrap parsePower's output directly. Example: a power with id golpe_preciso and some other
     * name in the JSON comes back with the table's name and description but its own modifiers. A
     * power whose id is not listed is returned as the same instance.
     */
    static ClassPower apply(ClassPower power) {
        if (power == null) {
            return null;
        }
        // The lookup needs a non-null id, because the immutable map throws on a null key. On the
        // parsePower path the id is already non-blank.
        Text text = BY_ID.get(power.id());
        if (text == null) {
            return power;
        }
        // text.id() equals the lookup key and thus power.id(), so the id never changes. The
        // figures quoted in descriptions are display text only: the parsed modifiers are kept.
        // Editing a description here therefore never changes a bonus, and changing a modifier in
        // the JSON does not update the text here.
        return new ClassPower(
                text.id(),
                text.name(),
                text.description(),
                power.aura(),
                power.modifiers(),
                power.passive()
        );
    }

    /**
     * Stores the id both as the map key and inside Text, so the key and the id that apply writes
     * are always the same value.
     */
    private static Map.Entry<String, Text> e(String id, String name, String description) {
        return Map.entry(id, new Text(id, name, description));
    }

    /**
     * Visible only inside this class; callers see its values only after apply copies them into a
     * ClassPower.
     */
    private record Text(String id, String name, String description) {
    }
}
