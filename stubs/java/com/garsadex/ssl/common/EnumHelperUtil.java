// Stand-in for the VPN SDK: finds an enum constant by one of its int fields.
package com.garsadex.ssl.common;

import java.lang.reflect.Field;

public final class EnumHelperUtil
{
    private EnumHelperUtil()
    {
    }

    /** The constant of enumClass whose int field fieldName equals code, or null. */
    public static <E extends Enum<E>> E getByIntegerCode(Class<E> enumClass, String fieldName, int code)
    {
        try
        {
            Field field = enumClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            for (E constant : enumClass.getEnumConstants())
            {
                if (field.getInt(constant) == code)
                {
                    return constant;
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException(e);
        }
        return null;
    }
}
