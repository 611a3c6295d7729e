// Stand-in for JEI's IFocusGroup (mezz.jei.api.recipe): the ingredients the user is looking up.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
