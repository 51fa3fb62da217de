/*
 * Maps user status names to short codes; for example, getValue("BLOQUEADO") returns "BLQ". An
 * unknown name returns null and a null name throws NullPointerException. The setters change the
 * enum constants themselves, so any change is seen by every caller in the JVM.
 */
package com.torravio.security.util;

public enum UserStatus
{
    ACTIVO("ACTIVO" , "ACT"),
    ENDOSADO("ENDOSADO" , "END"),
    INACTIVO("INACTIVO" , "INA"),
    ELIMINADO("ELIMINADO" , "ELI"),
    BLOQUEADO("BLOQUEADO" , "BLQ");
    
    private String name;
    private String value;
    
    UserStatus(String pName, String pValue)
    {
        this.name = pName;
        this.value = pValue;
    }
    
    public static String getValue(String pName)
    {
        String value = null;
        for (UserStatus ut : UserStatus.values())
        {
            if (pName.equals(ut.getName()))
            {
                value = ut.getValue();
            }
        }
        return value;
    }
    
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getValue()
    {
        return value;
    }
    public void setValue(String value)
    {
        this.value = value;
    }
    
}
