// Stand-in for JEI's IDrawableBuilder (mezz.jei.api.gui.drawable): builds a drawable from part of a texture.
package mezz.jei.api.gui.drawable;

public interface IDrawableBuilder {
    IDrawableBuilder setTextureSize(int width, int height);

    IDrawable build();
}
