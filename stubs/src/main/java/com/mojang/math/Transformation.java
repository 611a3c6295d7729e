package com.mojang.math;

public class Transformation {
}
