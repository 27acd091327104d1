package com.galrotor.management.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** A concrete implementation of a suite.
 * A suite has no parent; it is the owning object of the elements
 * below it, such as <property>Application</property>s and
 * <property>Category</property>s.
 * 
 */
public class Suite extends AbstractCategory {
	private static final long serialVersionUID = 7L;


	/** Default constructor.
     */
    public Suite() { super(); setElement_type( new Integer( ElementData.SUITE.ordinal())); }


    /** Returns the tag to use in the XML for this element.
     * 
     * 
     * @return a string tag of your choice, specific to this type of
     * ConfigurationElement
     */
     public String tag() { return ElementData.SUITE.name(); }

 	/** Add an application as a child of this <property>Suite</property>.
 	 * 
	 * 
	 * @param newChild the application to add
 	 */
 	public void addApplication( Application newChild) { addChild( newChild); }
     
 	/** Add a category as a child of this <property>Suite</property>.
 	 * 
	 * 
	 * @param newChild the category to add
 	 */
 	public void addCategory( Category newChild) { addChild( newChild); }
	
     
     /** Return the child applications for this object
     * 
     * @return a Collection of the child applications.
     */
     public List<ConfigurationElement> getChildApplications() {
    	 // Applications are found by key range in the sorted children map, so application keys
    	 // must fall between BEGIN_APPLICATIONS and END_APPLICATIONS.
    	 return new ArrayList<ConfigurationElement>( children.subMap( BEGIN_APPLICATIONS, END_APPLICATIONS).values());
     }

     /** Return the list of parent objects which can own this type.
      * 
      * @return a <<interface>>Set of integer constants from <class>ElementData</class>
      */
     protected Set <Integer> getAllowedParentTypes() { return Collections.EMPTY_SET; }

	 /** {@inheritDoc} */
	@Override
	public String getOwner() {
		// this is the only object that does not have an owner, since it IS the owning object
		if ( owner == null)
			owner = internal_name;
		// A suite owns itself: the owner is taken from internal_name the first time it is asked
		// for and kept after that.
		return owner;
	}

     /** {@inheritDoc} */
    @Override
    public void setOwner( String owner) {
    	// The argument is ignored, so a suite's owner can only ever be its own internal name.
    	super.setOwner( getOwner());
    }

}
