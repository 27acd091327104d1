/*
 * Pairs a string key with a value of any type; the readers append these pairs to the data
 * collection, and the writers split each key at its last dot into a category and a property name.
 * toString renders the pair as a small XML-like block and writes an empty tag for a null key or
 * value.
 */
package com.galrotor.migration.utils;

public class KeyValue
{
    private String key;
    private Object value;

    public KeyValue(String newKey, Object valueObj)
    {
        key = newKey;
        value = valueObj;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public void setValue(Object valueObj)
    {
        this.value = valueObj;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<KeyValue>");
        strBuf.append("\n");
        strBuf.append("\t");
        if (this.key != null) {
            strBuf.append("<Key>").append(this.key).append("</Key>");
        } else {
            strBuf.append("<Key />");
        }
        strBuf.append("\n");
        strBuf.append("\t");
        if (this.value != null) {
            strBuf.append("<Value>").append(this.value.toString()).append("</Value>");
        } else {
            strBuf.append("<Value />");
        }
        strBuf.append("\n");
        strBuf.append("</KeyValue>");
        return strBuf.toString();
    }
}
// eof KeyValue.java
