/*
 * A mutable pair of integer coordinates, both starting at zero.
 */
package com.veldevo.kiracle;


class XYCoord
{
    int x = 0;
    int y = 0;

    public XYCoord()
    {
    }

}
