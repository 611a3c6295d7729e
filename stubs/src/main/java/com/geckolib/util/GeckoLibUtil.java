package com.geckolib.util;

public class GeckoLibUtil {
}
