// Stand-in for JEI's IJeiHelpers (mezz.jei.api.helpers): JEI's helper objects.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
