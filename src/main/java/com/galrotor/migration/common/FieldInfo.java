package com.galrotor.migration.common;

/**
 * Describes one field in a record: its names, length, numeric type, offset and key flag. The
 * defaults are length 0, type 1 and offset 0.
 */
public class FieldInfo
{
    /**
     * Display Name of field
     */

    private String displayName;

    /**
     * Internal Name of field
     */

    private String internalName;

    /**
     * Length of field
     */

    private int length = 0;

    /**
     * Field type.
     */

    private int fieldType = 1;

    /**
     * Field offset relative to start of record.
     */

    private int fieldOffset = 0;

    /**
     * Is this field a key (i.e. ID field)?
     */

    private boolean isID = false;

    /**
     * Returns display name for this field.
     * 
     * @return display name of field info.
     */

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Sets display name for this field.
     * 
     * @param displayName
     *            Display name of this field.
     */

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Returns field type of this field
     * 
     * @return field type of field info.
     */

    public int getFieldType()
    {
        return fieldType;
    }

    /**
     * Sets the field type for this field.
     * 
     * @param fieldType
     *            Field type of this field
     */

    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * returns the internal name of the field.
     * 
     * @return internal name of field info.
     */

    public String getInternalName()
    {
        return internalName;
    }

    /**
     * Sets the internal name of this field.
     * 
     * @param internalName
     *            String representing the internal name of this field.
     */

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    /**
     * Returns a boolean as to whether or not this field acts as a table Key.
     * 
     * @return true if this field is the key for the table.
     */

    public boolean isID()
    {
        return isID;
    }

    /**
     * Set a flag indicating whether or not this field acts as the record Key.
     * 
     * @param isID
     *            true if this field is to act as the record key.
     */

    public void setID(boolean isID)
    {
        this.isID = isID;
    }

    /**
     * Returns the length of the field.
     * 
     * @return length of the field info.
     */

    public int getLength()
    {
        return length;
    }

    /**
     * Sets the length of the field
     * 
     * @param length
     *            Length of the field
     */

    public void setLength(int length)
    {
        this.length = length;
    }

    /**
     * Returns the offset of the field within the record.
     * 
     * @return Offset of field relative to the beginning of the record.
     */

    public int getFieldOffset()
    {
        return fieldOffset;
    }

    /**
     * Set the offset of the field relative to the beginning of the record.
     * 
     * @param position
     *            Offset from the beginning of the record that contains
     *            this field.
     */

    public void setFieldOffset(int position)
    {
        this.fieldOffset = position;
    }

    /**
     * Class dumper.
     */
    @Override
    public String toString()
    {
        // Builds an XML-like dump with one child element per line, each indented by a tab. Values
        // are appended as is, without escaping.
        StringBuffer strBuf = new StringBuffer();

        strBuf.append("\n");
        strBuf.append("<FieldInfo>");
        strBuf.append("\n");
        strBuf.append("\t");
        // A null name gives an empty element such as <DisplayName /> instead of the text "null".
        if (displayName != null)
            strBuf.append("<DisplayName>").append(displayName).append("</DisplayName>");
        else
            strBuf.append("<DisplayName />");
        strBuf.append("\n");
        strBuf.append("\t");
        if (internalName != null)
            strBuf.append("<Name>").append(internalName).append("</Name>");
        else
            strBuf.append("<Name />");
        strBuf.append("\n");
        strBuf.append("\t");
        // Zero counts as a valid length and is printed. Only a negative value gives an empty
        // element.
        if (length >= 0)
            strBuf.append("<Length>").append(length).append("</Length>");
        else
            strBuf.append("<Length />");
        strBuf.append("\n");
        strBuf.append("\t");
        if (fieldType >= 0)
            strBuf.append("<ObjectType>").append(fieldType).append("</ObjectType>");
        else
            strBuf.append("<ObjectType />");
        strBuf.append("\n");
        strBuf.append("\t");
        // Offset 0 is printed as <Position>0</Position>, so a field at the start of the record
        // stays distinguishable from an unset one.
        if (fieldOffset >= 0)
            strBuf.append("<Position>").append(fieldOffset).append("</Position>");
        else
            strBuf.append("<Position />");
        strBuf.append("\n");
        strBuf.append("</FieldInfo>");

        return strBuf.toString();
    }

}
