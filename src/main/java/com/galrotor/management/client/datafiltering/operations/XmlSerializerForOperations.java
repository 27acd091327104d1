package com.galrotor.management.client.datafiltering.operations;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.galrotor.management.common.datafiltering.objectmodel.XmlSerializer;
import com.galrotor.management.common.objectsecurity.objectmodel.Assignment;
import com.galrotor.management.common.objectsecurity.objectmodel.DataObject;
import com.galrotor.management.common.objectsecurity.objectmodel.Namespace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * <p>
 * A utility class that is used to encode or decode operations as XML. XML
 * encoding and decoding is performed by the XStream library.
 * </p>
 * <p>Note that if any unsupported object classes are to be serialized,
 * then the {@link #createXStream} method must be modified to support
 * them.</p>
 */
public class XmlSerializerForOperations extends XmlSerializer {

    private XmlSerializerForOperations() {
        // Do not allow this class to be instantiated.
    }

    /**
     * Reads an object from an InputStream, using a DomDriver.
     *
     * @param input The data that is read.
     * @return The decoded contents of the InputStream.
     */
    public static Object Decode(InputStream input) {
        XStream decoder = createXStream(new DomDriver());

        return decoder.fromXML(input);
    }

    /**
     * Serializes an object to an OutputStream, using UTF-8 encoding.
     *
     * @param object The data to write.
     * @param output Where to write the data.
     * @throws IOException If writing fails.
     */
    public static void Encode(Object object, OutputStream output) throws IOException {
        OutputStreamWriter os = null;
        XStream encoder = createXStream(new DomDriver());

        os = new OutputStreamWriter(output, "UTF-8");
        os.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        encoder.toXML(object, os);
    }


    private static XStream createXStream() {
        return createXStream((DomDriver)null);
    }

    /**
     * Creates an XStream object to use for marshaling and unmarshaling.
     * Modifications will have to be made to the method for the modifications
     * to the object model to be supported in the serialized form.
     * @return The XStream object.
     */
    protected static XStream createXStream(DomDriver domDriver) {
        XStream xstream = XmlSerializer.createXStream(domDriver);
        
        addClassAlias(Namespace.class, xstream);
        addClassAlias(DataObject.class, xstream);
        addClassAlias(Assignment.class, xstream);

        addClassAlias(ExecuteFromXmlFile.class, xstream);
        addClassAlias(ExecuteBatch.class, xstream);
        addClassAlias(AddDataConfiguration.class, xstream);
        addClassAlias(AddLogicalFields.class, xstream);
        addClassAlias(AddDataFilters.class, xstream);
        addClassAlias(AddAssignments.class, xstream);
        addClassAlias(AddAssignments.AssignmentByName.class, xstream);
        addClassAlias(AddDataTable.class, xstream);
        addClassAlias(AddAudience.class, xstream);
        addClassAlias(AddAudienceTableAssociation.class, xstream);
        addClassAlias(GenerateDataFilters.class, xstream);
        addClassAlias(GenerateDataFilters.ProfileField.class,
            xstream);
        addClassAlias(GenerateDataFilters.FixedField.class, xstream);

        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[] {
            String.class, BigDecimal.class, BigInteger.class, Date.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypesByWildcard(new String[] { "com.galrotor.management.**" });

        return xstream;
    }
}
