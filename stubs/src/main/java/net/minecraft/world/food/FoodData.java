// Stand-in for Minecraft's FoodData (net.minecraft.world.food): a player's food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public boolean needsFood() {
        return foodLevel < 20;
    }

    public void eat(int food, float saturation) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }
}
