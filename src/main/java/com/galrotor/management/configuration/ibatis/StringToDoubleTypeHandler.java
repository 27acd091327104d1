/*
 * Bridges string-valued fields and SQL DOUBLE columns for iBATIS: parameters are parsed from
 * strings to doubles, results are read as doubles and returned as strings, and SQL NULL stays Java
 * null both ways.
 */
package com.galrotor.management.configuration.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;

public class StringToDoubleTypeHandler implements TypeHandlerCallback {

    public StringToDoubleTypeHandler() {
        super();
    }

    public void setParameter(ParameterSetter parameterSetter,
                             Object parameter) throws SQLException {
        // A non-numeric string makes Double.parseDouble throw NumberFormatException.
        if ( parameter != null)
			parameterSetter.setDouble( Double.parseDouble( (String)parameter));
        else
			parameterSetter.setNull( java.sql.Types.DOUBLE);
    }

    public Object getResult(ResultGetter resultGetter) throws SQLException {
        // getDouble returns 0 for SQL NULL; wasNull tells the two apart, so NULL is read back as null.
        double d = resultGetter.getDouble();
		// A stored 2 comes back as "2.0", not "2".
		return resultGetter.wasNull() ? null : String.valueOf( d);
    }

    public Object valueOf(String s) {
        return Double.valueOf(s);
    }
}
