package com.galsavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The whole-degree trigonometry that aims the guns and shapes the terrain (y grows downwards). */
public class GeometryTest {

    @Test
    public void degreesScaledTo127AnyAngleReducedMod360() {
        assertEquals(127, Geometry.cos(0));
        assertEquals(0, Geometry.sin(0));
        // 270 degrees is straight up the screen
        assertEquals(0, Geometry.cos(270));
        assertEquals(-127, Geometry.sin(270));
        assertEquals(-127, Geometry.cos(180));
        assertEquals(90, Geometry.sin(45));
        assertEquals(90, Geometry.cos(315));
        assertEquals(Geometry.sine(90), Geometry.sine(450));
        assertEquals(Geometry.sine(810), Geometry.sine(90));
        assertEquals(-127, Geometry.sine(-90));
        assertEquals(Geometry.sin(10), Geometry.sine(370));
    }
}
