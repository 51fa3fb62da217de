/*
 * Holds one menu entry, with subsystem, menu level and transaction codes and descriptions, plus a
 * list of child entries, so Items can form a tree.
 */
package com.torravio.security.util;

import java.util.ArrayList;
import java.util.List;

public class Item
{
    private String nivelpadre;
    
    private String csubsistema;
    
    private String dsubsistema;
    
    private String cnivelmenu;
    
    private String dnivelmenu;
    
    private String transaccionivel;
    
    private String ctransaccion;
    
    private String dtransaccion;
    
    /**
     * Starts as an empty list, so getItems returns null only after setItems is given null;
     * setItems stores the given reference rather than copying it.
     */
    private List<Item> items = new ArrayList<Item>();
    
    /**
     * Copies the eight string fields into a new Item; the children are not copied. The copy keeps
     * its own empty list from construction, so adding children to either item leaves the other
     * unchanged.
     */
    public Item copy() {
        Item i = new Item();
        
        i.nivelpadre = nivelpadre;
        i.csubsistema = csubsistema;
        i.dsubsistema = dsubsistema;       
        i.cnivelmenu  = cnivelmenu;
        i.dnivelmenu  = dnivelmenu;
        i.transaccionivel = transaccionivel;
        i.ctransaccion = ctransaccion;
        i.dtransaccion = dtransaccion;
        
        return i;
    }

    public void setNivelpadre(String nivelpadre)
    {
        this.nivelpadre = nivelpadre;
    }

    public String getNivelpadre()
    {
        return nivelpadre;
    }

    public void setCsubsistema(String csubsistema)
    {
        this.csubsistema = csubsistema;
    }

    public String getCsubsistema()
    {
        return csubsistema;
    }

    public void setDsubsistema(String dsubsistema)
    {
        this.dsubsistema = dsubsistema;
    }

    public String getDsubsistema()
    {
        return dsubsistema;
    }

    public void setCnivelmenu(String cnivelmenu)
    {
        this.cnivelmenu = cnivelmenu;
    }

    public String getCnivelmenu()
    {
        return cnivelmenu;
    }

    public void setDnivelmenu(String dnivelmenu)
    {
        this.dnivelmenu = dnivelmenu;
    }

    public String getDnivelmenu()
    {
        return dnivelmenu;
    }

    public void setTransaccionivel(String transaccionivel)
    {
        this.transaccionivel = transaccionivel;
    }

    public String getTransaccionivel()
    {
        return transaccionivel;
    }
    
    public void setCtransaccion(String ctransaccion)
    {
        this.ctransaccion = ctransaccion;
    }

    public String getCtransaccion()
    {
        return ctransaccion;
    }

    public void setDtransaccion(String dtransaccion)
    {
        this.dtransaccion = dtransaccion;
    }

    public String getDtransaccion()
    {
        return dtransaccion;
    }
    
    public void setItems(List<Item> items)
    {
        this.items = items;
    }

    public List<Item> getItems()
    {
        return items;
    }
}
