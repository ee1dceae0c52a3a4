package pelmeVio.views;

import pelmeVio.server.ServerElement;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

//-------------------------------
//
// Exposes the properties of a
// server element to the
// property sheet.
//
//-------------------------------
public class PhoneBookServerPropertySource implements IPropertySource
{
  // Fields
  protected final ServerElement element;
  
  // Constants for the property names
  protected final static String PROPERTY_NAME     = "name"; //$NON-NLS-1$
  protected final static String PROPERTY_HOST     = "host"; //$NON-NLS-1$
  protected final static String PROPERTY_PORT     = "port"; //$NON-NLS-1$
  protected final static String PROPERTY_ISLOCAL   = "isLocal"; //$NON-NLS-1$
  
  // Make one descriptor for each property
  static final PropertyDescriptor[] descriptors = 
  {
	new PropertyDescriptor(PROPERTY_NAME, "Name"), //$NON-NLS-1$
	new PropertyDescriptor(PROPERTY_HOST, "Host"), //$NON-NLS-1$
	new PropertyDescriptor(PROPERTY_PORT, "Port"), //$NON-NLS-1$
	new PropertyDescriptor(PROPERTY_ISLOCAL, "Local"), //$NON-NLS-1$
  };
  
  /**
   * setPropertyValue writes only these fields, never element. getPropertyValue reads element, so
   * the sheet keeps showing the element's own values.
   */
  String strName = ""; //$NON-NLS-1$
  String strHost = ""; //$NON-NLS-1$
  String strPort = ""; //$NON-NLS-1$
  String strIsLocal = ""; //$NON-NLS-1$
    
  // Methods
  
  //------------------------------------------------------
  //
  // Constructor.
  //
  //------------------------------------------------------
  public PhoneBookServerPropertySource(ServerElement element)
  {
	this.element = element;
  }
  

  //-------------------------------------------------------
  //
  // getEditableValue
  //
  // Purpose: Returns this property source
  //
  //-------------------------------------------------------
  public Object getEditableValue()
  {
    // This object is returned as the value being edited, in place of the server element.
    return this;
  }
  
  
  //-------------------------------------------------------
  //
  // getPropertyDescriptors
  //
  // Purpose: Returns the list of property descriptors.
  //
  //-------------------------------------------------------
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    // The same static array is returned for every element. A plain PropertyDescriptor supplies no
    // cell editor, so the sheet shows these values read-only.
    return descriptors;
  }
  
  
  //-------------------------------------------------------
  //
  // getPropertyValue
  //
  // Purpose: Returns the value of the given property.
  //
  //-------------------------------------------------------
  public Object getPropertyValue(Object id)
  {
    // All values are returned as strings: port 8080 becomes "8080" and isLocal becomes "true" or
    // "false". An unknown id yields null.
    if (id.equals(PROPERTY_NAME))
      return element.getName();
    else if (id.equals(PROPERTY_HOST))
      return element.getHostname();
    else if (id.equals(PROPERTY_PORT))
      return Integer.toString(element.getPort());
    else if (id.equals(PROPERTY_ISLOCAL))
      return Boolean.toString(element.isLocal());
    else
      return null;
  }
  

  //-------------------------------------------------------
  //
  // isPropertySet
  //
  // Purpose: Always reports the property as not set.
  //
  //-------------------------------------------------------
  public boolean isPropertySet(Object id)
  {
    // Returning false means the sheet never shows a property as changed, and reset has nothing to
    // restore.
    return false;
  }
  
  
  //-------------------------------------------------------
  //
  // resetPropertyValue
  //
  // Purpose: Does nothing.
  //
  //-------------------------------------------------------
  public void resetPropertyValue(Object id)
  {
  }
  
  
  //----------------------------------------------------------------
  //
  // setPropertyValue
  //
  // Purpose: Stores the given value for the property.
  //
  //----------------------------------------------------------------
  public void setPropertyValue(Object id, Object value)
  {
    // The value is cast to String, so any other type throws ClassCastException. Unknown ids are
    // ignored.
    if (id.equals(PROPERTY_NAME))
      strName = (String)value;
    else if (id.equals(PROPERTY_PORT))
      strPort = (String)value;
    else if (id.equals(PROPERTY_HOST))
      strHost = (String)value;
    else if (id.equals(PROPERTY_ISLOCAL))
      strIsLocal = (String)value;
  }
  
  
  public ServerElement getServerElement()
  {
    return element;
  }
}
