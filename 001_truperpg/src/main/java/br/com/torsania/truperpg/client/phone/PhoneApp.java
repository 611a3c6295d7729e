/*
 * Lists the phone's screens, each with a display title. HOME alone hides the back button, and only
 * SHOP, PROFILE and MESSAGES show tabs.
 */
package br.com.torsania.truperpg.client.phone;

public enum PhoneApp {
    HOME("Trupe"),
    SHOP("Loja"),
    PROFILE("Perfil"),
    MESSAGES("Mensagens"),
    MAILBOX("Mochila"),
    WIKI("Wiki"),
    WIKI_DETAIL("Wiki"),
    WIKI_TOPIC("Topico");

    private final String title;

    PhoneApp(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }

    public boolean showsBackButton() {
        return this != HOME;
    }

    public boolean showsTabs() {
        return this == SHOP || this == PROFILE || this == MESSAGES;
    }
}
