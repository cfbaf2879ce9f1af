/*
 * Pairs each button kind with an integer code; a static block builds a code-to-constant map at
 * class load, and toString returns the code as text.
 */
package com.zoho.creator.jframework;

import java.util.HashMap;
import java.util.Map;

public enum ZCButtonType {
    BUTTON(61) ,
    SUBMIT(62) ,
    RESET(63) ,
    CANCEL(64);

    private static Map<Integer , ZCButtonType> typeMap;

    static
    {
        typeMap  = new HashMap<Integer, ZCButtonType>();

        for(ZCButtonType type : ZCButtonType.values())
        {
            typeMap.put(type.buttonType , type);
        }
    }

    private int buttonType = -1;

    ZCButtonType(int buttonType)
    {
        this.buttonType = buttonType;
    }

    /**
     * Returns null for a code outside 61 to 64.
     */
    static ZCButtonType getButtonType(int type)
    {
        return typeMap.get(type);
    }

    @Override
    public String toString()
    {
        return buttonType + "";
    }
}
