/*
 * Models a ball's flight in integer fixed-point arithmetic from a start position, speed and two
 * angles, and projects positions to screen coordinates for drawing. updatePosition fills
 * currentPos for a time step from computePoint (distance along the ground and height) and
 * computeOffset (splitting that distance across x and z by strength), unless flightState pins the
 * ball at startPos. computeAngle compares consecutive points to find the descent angle, while
 * drawMarker and drawShadow turn distances and heights into screen positions and sizes.
 */
package com.galsavel;

import javax.microedition.lcdui.Graphics;

/**     
 * Ball trajectory. 
 * Calculates the ball's local and screen positions.
 */
public final class Trajectory
{
    public int screenPos[] = new int[] { 0, 0 };                                    // Position on the screen. <br> [0][1] X/Y

    public int[] startPos = new int[] { 0, 0, 0 };           
    public int[] currentPos = new int[] { 0, 0, 0 };                                // Current local position. <br> [0][1][2] X/Y/Z
    public int speed = 0; 
    public int angle = 0;                                                           // Flight angle in degrees
    public int strength = 0; 

    // Flight state: -2 initially; 1 keeps the ball at its start position
    public int flightState = -2; 
    
    public boolean landed = false;
        
    /**
     * xw, yw, zw give the start position; i, j and k are stored as speed, flight angle and
     * strength.
     */
    public Trajectory( int xw, int yw, int zw, int i, int j, int k )
    {        
        startPos[ 0] = xw;
        startPos[ 1] = yw;
        startPos[ 2] = zw;
        
        speed = i;
        angle = j;
        strength = k;
    }
    
    /**
     * Draws a filled oval shadow offset pixels below, then a black rounded outline, a body inset
     * by one pixel and a smaller highlight in the top-left quarter.
     */
    private static void drawBall( Graphics g, int x, int y, int ballWidth, int ballHeight, int offset )
    {
        final int cameraX = 0;
        final int cameraY = 0;
        
        g.setColor(0x996633);
        g.fillArc( x-cameraX, y-cameraY+offset, ballWidth, ballHeight/2, 0, 360);
        g.setColor( 0 );
        g.fillRoundRect( x-cameraX, y-cameraY, ballWidth, ballHeight, ballWidth-1, ballHeight-1 );
        g.setColor( 0xAC2E04 );
        g.fillRoundRect( x-cameraX + 1, y-cameraY + 1, ballWidth-2, ballHeight-2, ballWidth- 2 -1, ballHeight- 2 -1 );
        g.setColor( 0xDD6B06 );
        g.fillRoundRect( x-cameraX + 1 , y - cameraY + 1, ballWidth/2, ballHeight/2, ballWidth/2 - 1, ballHeight/2 - 1 );        
    }
    
    /**
     * Draw mark    
     * @param g Graphics object
     * @param i Ball distance
     * @param j Vertical displacement
     * @param k Horizontal displacement
     */
    public final void drawMarker( Graphics g, int i, int j, int k )
    {
        // l grows with distance, and i1 = l*l*200/(l*l+40000) rises toward 200 without reaching
        // it: for l = 200 it is 200*40000/80000 = 100. i1 is the height above the baseline at y
        // 208.
        int l = i / 71;
        int i1 = (l*l*200) / (l*l + 40000);
        // j1 is a scale in thousandths that falls from 1000 at i1 0 to 0 at horizonHeight; the
        // viewWidth/2 factor is multiplied in and then divided out.
        int j1 = ( (GameUtil.horizonHeight-i1)*(GameUtil.viewWidth/2)*1000 / GameUtil.horizonHeight ) / (GameUtil.viewWidth/2);

        // The vertical displacement j, divided by 32, is scaled by j1 so the same lift shrinks
        // with distance.
        int k1 = (j1 * (j/32) / 1000);
        screenPos[ 1] = 208-(i1 + k1);

        // x moves linearly from nearPoint toward farPoint as i1 grows, with a factor of 100 kept
        // for precision, then shifts by the scaled horizontal displacement k/17.
        screenPos[ 0] = GameUtil.nearPoint[0] + (int) ( (i1-(208-GameUtil.nearPoint[1])) * (100*(GameUtil.farPoint[0]-GameUtil.nearPoint[0])) / (GameUtil.nearPoint[1]-GameUtil.farPoint[1])) / 100;        
        screenPos[ 0] = screenPos[ 0] + j1 * (k/17) / 1000;
                
        // Ball size is j1/100, so 10 pixels at full scale.
        int ballWidth = j1*10/1000;
        int ballHeight = j1*10/1000;
        
        // A j of exactly 5000 draws a cross inside a square at the lifted height instead of the
        // ball.
        if ( j == 5000 )
        {
            g.setColor( 0 );
            g.drawRect(screenPos[0]-4, screenPos[1]+k1-4, 8, 8);
            g.drawLine(screenPos[0]-5, screenPos[1]+k1, screenPos[0]+5, screenPos[1]+k1);
            g.drawLine(screenPos[0], screenPos[1]+k1-5, screenPos[0], screenPos[1]+k1+5);
        }
        else 
        {
            drawBall( g, screenPos[0], screenPos[1], ballWidth, ballHeight, k1);
        }
    }
    
    /**
     * Draw the ball and its shadow    
     * @param g Graphics object
     */
    public final void drawShadow( Graphics g )
    {
        int sr = 0;
        int xWidth = 0;
        int yHeight = 0;
        
        // Shadow
        g.setColor( 0x996633 );
        g.fillArc( 87, 103, 3, 3, 0, 360);
    
        // The ball rises 1 pixel per 1000 units of height and grows 1 pixel per 10000 from a size
        // of 3: height 20000 gives y 84 and size 5, above the fixed shadow at 87, 103.
        int y = 104 - currentPos[ 1] / 1000;
        xWidth = 3 + currentPos[ 1] / 10000;
        yHeight = 3 + currentPos[ 1] / 10000;
            
        g.setColor( 0xAC2E04 );
        g.fillArc( 88-xWidth/2, y-yHeight/2, xWidth+1, yHeight+1, 0, 360);
        g.setColor( 0 );
        g.drawArc( 88-xWidth/2, y-yHeight/2, xWidth, yHeight, 0, 360);            
    }

    public final void updatePosition( int i )
    {
        // Positions advance only for speed above 1; otherwise currentPos keeps its last values.
        if ( speed > 1 )
        {
           int j[] = computePoint( i );
           int offs[] = computeOffset( j[ 0] );
                    
           currentPos[ 0] = startPos[ 0 ] + offs[ 0];
           // The height from computePoint already includes startPos[1], so it is not added again.
           currentPos[ 1] = j[ 1];
           currentPos[ 2] = startPos[ 2] + offs[ 1];
        }

        if ( flightState == 1 )
        {
           currentPos[ 0] = startPos[ 0];
           currentPos[ 1] = startPos[ 1];
           currentPos[ 2] = startPos[ 2];
        }
    }
    
    private int[] computeOffset( int i )
    {
        int result[] =  new int[] { 0, 0 };        
    
        // Splits the ground distance by the strength angle, the sine part to x and the cosine part
        // to z, dividing the trig products by 10000.
        int i1 = (GameUtil.sin(strength) * i) / 10000;
        int k = (GameUtil.cos(strength) * i) / 10000;
        
        result[0] = i1;
        result[1] = k;
        
        return result;
    }
    
    /**
     * Compute point 
     * @param i Time step
     */
    private int[] computePoint( int i )
    {
        int result[] = new int[] { 0, 0 };

        int v0 = getSpeed();
        long s = 0, h = 0;
        int height = 0;
        int length = 0;
                
        // Projectile terms in fixed point: v0*t*cos(angle) along the ground, and v0*t*sin(angle)
        // minus 981*t*t/2 upward; they are computed in long since the products can exceed int
        // range.
        long cos_a_time = (long) v0 * i * GameUtil.cos(angle);
        long h_g = ( (long) v0 * i * GameUtil.sin(angle) - 
                         981 * ((long) i * i) / 2L ) / 1000L;
	
        // Adding 5 before the last division by 10 rounds to nearest: 1234000 gives 123, then
        // 128/10 = 12.
        length = (int)( ( cos_a_time/10000 + 5 )/10 );
        height = (int)( ( h_g /10 + 5 )/10 ) + startPos[ 1];

        result[ 0] = length;
        result[ 1] = height;
        
        return result;
    }
    
    /**
     * Get speed
     */
    public final int getSpeed()
    {
        // Scales speed by 10000/3600: speed 90 gives 900000/3600 = 250.
        return speed * 1000 * 10 / 3600;
    }

    /**
     * Compute angle
     */
    public final int computeAngle( int i )
    {
        int xy[] = computePoint(i);
        int xy0[] = computePoint(i-1);
        int i1 = 0;
        
        // r is the length of the step from time i-1 to i, and ratio is its drop over that length
        // in units of 1/10000, positive while the ball descends.
        int r = GameUtil.sqrt( (long) ( (xy[0]-xy0[0]) * (xy[0]-xy0[0]) + (xy0[1]-xy[1]) * (xy0[1]-xy[1])) );
        
        int ratio = 10000 * (xy0[1]-xy[1]) / r;

        // Above 7071, which matches sin 45° in these units, the scan runs down from 90 to the
        // first entry of sinTable below ratio, ending at 44 if none is; otherwise it runs up from
        // 0 to the first entry not below ratio, ending at 46 if none is.
        if( ratio > 7071 )
        {
            for( i1 = 90; i1 > 44; i1-- )
            {
                if( GameUtil.sinTable[i1] >= ratio )
                    continue;
                else 
                    break;
            }
        }        
        else                                                
        {
            for( i1 = 0; i1 <= 45; i1++ )
            {
                if( GameUtil.sinTable[i1] < ratio )
                    continue;
                else 
                    break;
            }
        }

        return i1;
    }              
        
}

// E.O.F //
