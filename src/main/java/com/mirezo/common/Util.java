package com.mirezo.common;

import com.addresslocator.model.Address;
import com.audium.server.session.APIBase;
import com.mirezo.callrouting.Action;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * This is a common utility class that supports useful methods. 
 * 
 * 
 */
public class Util 
{
    
	/**
	 * These names are resolved by reflection at runtime. Renaming the methods on created classes
	 * breaks object creation without any compile error.
	 */
	private static final String SET_ELEMENT_DATA = "setElementData";

	private static final String CLASS = "Class";

	private static final String GET_PROPERTIES = "getProperties";

	private static final String SET_LOGGER = "setLogger";

	private static final String SET_PROPERTIES = "setProperties";

	/**
     * Retrieves component properties from a config file.
     * 
     * @param name
     *            The name of the component
     * @param apiBase
     * 
     * @return component configuration properties
     * 
     * @throws Exception
     *             If an error occurs
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getComponentProperties(String name, APIBase apiBase) throws Exception
    {
        HashMap<String, String> hm = new HashMap<String, String>();
        // The config object must already be stored as application data under this key; otherwise
        // creation fails.
        Object o = apiBase.getApplicationAPI().getApplicationData("_$AppConfig");

        if (o == null)
        {
            throw new Exception("App config not loaded.");
        }
        // The config object must expose a public no-arg getProperties() returning section name
        // mapped to key/value map. It is called reflectively, so renaming it breaks this lookup.
        HashMap<String, HashMap<String, String>> sections = (HashMap<String, HashMap<String, String>>) o.getClass().getDeclaredMethod(GET_PROPERTIES).invoke(o);

        if (sections == null)
        {
            throw new Exception("No properties section defined in config file.");
        }
        // The component name is used directly as the section key.
        hm = sections.get(name);
        if (hm == null)
        {
            throw new Exception("Conmponent name '" + name + "' not found in config file.");
        }
        return hm;
    }

	/**
     * This is used to create a java class from a classname.But the class names
     * and other configuration parameters should be placed in a section called
     * properties.In the properties file you should define a section name such as
     * [section1] [component_name1:properties] Class=class_name key1=value1
     * key2=value2 key3=value3 [component_name2:properties] Class=className2
     * key4=value3 key5=value5 ......
     * 
     * 
     * IMPORTANT NOTE: This method calls the default() constructor of the object
     * 
     * 
     * @param componentName
     *            The name of the component you want to create. In the above
     *            example component_name1
     * @param apiBase
     *            Pass in the app API Base
     * @param useSetterInjection
     *            if you pass in key4=value3 then it will set the property on
     *            the object using setKey4(value3) method or setKey5(value5)
     * 
     * @return requested object
     * @throws Exception
     *             if any error occurs
     * 
     * NOTE:The logger version of this API will be called only when the object
     * name is passed to the factory. Otherwise, the NON_LOGGER version is
     * called
     */
    @SuppressWarnings("unchecked")
    public static <T> T createObject(String componentName, APIBase apiBase, boolean useSetterInjection) throws Exception
    {
        Object o = null;
        HashMap<String, String> hm = null;

        try {
            hm = getComponentProperties(componentName, apiBase);
            if (hm == null) {
                throw new Exception("Component name '" + componentName + "' not found in config file.");
            }

            String className = hm.get(CLASS);

            if (className == null) {
                throw new Exception("Property name:" + CLASS + " must be defined in the component properties:'" + componentName + "' ");
            }

            Class<?> theClass = Class.forName(className);
            o = theClass.newInstance();

            // Every created class needs a public no-arg constructor plus public
            // setLogger(APIBase), setElementData(APIBase) and setProperties(HashMap). A missing
            // one raises NoSuchMethodException and creation fails.
            Method m = null;
            // needs to invoke setLogger on the object
            m = theClass.getMethod(SET_LOGGER, APIBase.class);
            m.invoke(o, apiBase);

            m = theClass.getMethod(SET_ELEMENT_DATA, APIBase.class);
            m.invoke(o, apiBase);

            m = theClass.getMethod(SET_PROPERTIES, HashMap.class);
            m.invoke(o, hm);

            // Setter injection runs after setProperties, so individual setters see the object with
            // the full map already applied and can override what it set.
            if (useSetterInjection) {
                doSetterInjection(o, hm, apiBase);
            }
        } catch (Exception e) {
			// The new exception carries the original stack trace only as message text; no cause is
			// attached. hm is null here if the config lookup itself failed.
			throw new Exception(buildExceptionString(e.toString(), hm, e, false).toString());
		}
        return (T) o;
    }

	/**
     * This is used to create an object from the name-value properties defined
     * in a hashmap. This version creates the java object by calling the
     * default constructor of the object. In addition to that we call the
     * setProperties(HashMap props) method on the object and, if
     * useSetterInjection is set, also set the individual values in the object.
     * 
     * @param hm
     *            Pass in the configuration details like: Class=classname
     *            key1=value1 key2=value2 .......... ..........
     * @param useSetterInjection
     *            if you pass in key4=value3 then it will set the property on
     *            the object using setKey4(value3) method or setKey5(value5)
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static <T> T createObject(HashMap<String, String> hm, boolean useSetterInjection) throws Exception 
    {
        Object o = null;
        try {
            String className = hm.get(CLASS);
            if (className == null) {
                throw new Exception("Property name:" + CLASS + " must be defined in the component properties.");
            }
            Class<?> theClass = Class.forName(className);
            o = theClass.newInstance();

            Method m = null;
            m = theClass.getMethod(SET_PROPERTIES, HashMap.class);
            m.invoke(o, hm);
            if (useSetterInjection) {
                // No APIBase is available, so setter-injection warnings go to standard output.
                doSetterInjection(o, hm, null);
            }
        } catch (Exception e) {
			throw new Exception(buildExceptionString(e.toString(), hm, e, false).toString());
		}
        return (T) o;
    }

	/**
     * This version of the overloaded method does not use setter injection.
     * 
     * @param componentName
     *            Pass in the component name.
     * @param apiBase
     * @return
     * @throws Exception
     */
    public static <T> T createObject(String componentName, APIBase apiBase) throws Exception 
    {
        // Same as the three-argument form with setter injection turned off.
        return createObject(componentName, apiBase, false);
    }

	/**
     * Used to create the exception string
     * 
     * @param errorMsg
     * @param propertiesMap
     * @param e
     * @param debug
     * @return
     */
    public static StringBuilder buildExceptionString(String errorMsg, HashMap propertiesMap, Exception e, boolean debug) 
    {
        StringBuilder exceptionString = new StringBuilder();
        // e is dereferenced here, so callers must pass a non-null exception.
        exceptionString.append(errorMsg + ": " + e.toString() + "\n");
        exceptionString.append("PropertiesMap: " + propertiesMap + "\n");
        if (e != null) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                exceptionString.append(stackTrace[i].toString() + "\n");
            }
        }
        if (debug) {
            System.out.println("********** Printing exception stacktrace ********\n" + exceptionString.toString());
            System.out.println("********** End of Stack trace printing *********");
        }
        return exceptionString;
    }

	/**
     * Used to create the exception string
     * 
     * @param errorMsg
     * @param p
     * @param e
     * @param debug
     * @return
     */
    public static StringBuilder buildExceptionString(String errorMsg, Properties p, Exception e, boolean debug) 
    {
        StringBuilder exceptionString = new StringBuilder();
        // Unlike the HashMap overload, no separator is put between errorMsg and the exception
        // text.
        exceptionString.append(errorMsg + e.toString() + "\n");
        exceptionString.append("Properties: " + p + "\n");
        if (e != null) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                exceptionString.append(stackTrace[i].toString() + "\n");
            }
        }
        if (debug) {
            System.out.println("********** Printing exception stacktrace ********\n" + exceptionString.toString());
            System.out.println("********** End of Stack trace printing *********");
        }
        return exceptionString;
    }

	/**
     * Used to convert the trace string
     * 
     * @param errorMsg
     * @param e
     * @return
     */
    public static String getStackTrace(String errorMsg, Exception e) 
    {
        StringBuilder exceptionString = new StringBuilder();
        // Falls back to CRLF when the property is absent.
        String lineSep = System.getProperty("line.separator");
        if (lineSep == null) {
            lineSep = "\r\n";
        }
        exceptionString.append(errorMsg + lineSep + e.toString() + lineSep);
        if (e != null) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                exceptionString.append(stackTrace[i].toString() + lineSep);
            }
            // Only one level of cause is appended; deeper causes are not included.
            if (e.getCause() != null) {
                exceptionString.append(lineSep + "Caused By:" + e.getCause().toString() + lineSep);
                Throwable cause = e.getCause();
                StackTraceElement[] causeStack = cause.getStackTrace();
                for (int i = 0; i < causeStack.length; i++) {
                    exceptionString.append(causeStack[i].toString() + lineSep);
                }
            }
        }
        return exceptionString.toString();
    }

    /**
     * private method used by createObject
     * 
     * @param o
     * @param props
     * @throws Exception
     */
    private static void doSetterInjection(Object o, HashMap<String, String> props, APIBase apiBase) throws Exception {
        String propertyName;
        String method = null;
        for (String key : props.keySet()) {
            propertyName = key;
            // Key "timeout" becomes "setTimeout". An empty key throws
            // StringIndexOutOfBoundsException, which is not caught below. The "Class" key is also
            // tried, as setClass(String), and normally just logs a warning.
            String firstChar = propertyName.substring(0, 1);
            firstChar = firstChar.toUpperCase();
            propertyName = firstChar + propertyName.substring(1);
            try {
                method = "set" + propertyName;
                // Only public setters taking a single String match. Values are passed as text with
                // no type conversion.
                Method m = o.getClass().getMethod(method, String.class);
                m.invoke(o, props.get(key));
            } catch (NoSuchMethodException e) {
                if (apiBase != null) {
                    apiBase.addToLog("WARNING", "No method:" + method + " found in class:" + o.getClass().getName() + " to set property value:" + props.get(key) + " for key:" + key);
                } else {
                    System.out.println("No method:" + method + " found in class:" + o.getClass().getName() + " to set property value:" + props.get(key) + " for key:" + key);
                }
            } catch (InvocationTargetException e) {
                if (apiBase != null) {
                    apiBase.addToLog("ERROR", "The method:" + method + " threw and exception in class:" + o.getClass().getName() + ". Property value:" + props.get(key) + " key:" + key);
                } else {
                    System.out.println("The method:" + method + " threw and exception in class:" + o.getClass().getName() + ". Property value:" + props.get(key) + " key:" + key);
                }
                // Stops at the first failing setter. HashMap key order is unspecified, so which
                // setters already ran is not predictable.
                throw new Exception(e.getCause());
            }
        }
    }

    /**
     * Only these exact runtime class names get special handling in CLCast. A subclass of ArrayList
     * does not match and its contents are left as copied references.
     */
    private static final Set<String> typeList = new HashSet<String>();
    private static final String JAVA_TYPE_ARRAY_LIST = "java.util.ArrayList";
    private static final String JAVA_TYPE_HASH_MAP = "java.util.HashMap";
    static
    {
        //Make sure you add Custom types here.
        String[] items = { JAVA_TYPE_ARRAY_LIST,
                            JAVA_TYPE_HASH_MAP
        };
        typeList.addAll(Arrays.asList(items));
        
    }
    
    /**
     * Does a deep cast. with a depth of 10. It uses reflection to generate the cast 
     * 
     * @param <T>
     * @param o
     * @return
     * @throws Exception
     */
    public static <T> T CLCast(Object o) throws Exception
    {
        //this is to track that we are not looping back
        HashSet visited = new HashSet();
        T t = CLCast(o, visited, 0);
        visited.clear();
        return t;
    }
    
    /**
     * Does a deep cast (default 10 depth) using the visited set to track cycles
     * @param <T>
     * @param o 
     * @param visited
     * @param depth  Pass depth as 0. This is to ensure that we dont go more than 10 levels
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static<T> T CLCast (Object o, HashSet visited, int depth)  throws Exception
    {
       // Depth starts at 0 and grows by one per ArrayList nesting, so up to 11 nested levels are
       // accepted before this throws.
       if(depth > 10)
       {
           throw new Exception("Cast Too Big.");
       }
       
       if(o==null)
       {
           return null;
       }
       
       // Strings, boxed numbers, booleans and characters cannot change, so they are kept as they are.
       if(o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character)
       {
           return (T)o;
       }
       
       String className = o.getClass().getName();
       
       Class<T> theClass = (Class<T>) Class.forName(className);
       T t = (T)theClass.newInstance();
       
       // If the source is being copied further up (a loop back), fieldMapper returns without
       // copying, so t stays a fresh default instance. Visited holds only the objects being copied
       // up this path: the source is taken out again below once its copy is done.
       boolean visiting = !visited.contains(o);
       fieldMapper(t, o , visited);
       
       // After the shallow copy, t's fields point at the source's own objects. An ArrayList found
       // here is replaced with t's own copy of it before its elements are replaced.
       Field [] fields = t.getClass().getFields();
       
       for(int i=0;i<fields.length;i++)
       {
           if(fields[i].get(t) == null)
           {
               //not cast a null object
               continue;
           }
           String cname = fields[i].get(t).getClass().getName();
           if(typeList.contains(cname))
           {
               if(cname.equals(JAVA_TYPE_ARRAY_LIST))
               {
                   //property is of type ArrayList, get all objects in the array
                   ArrayList list = (ArrayList)fields[i].get(t);
                   if(!Modifier.isFinal(fields[i].getModifiers()))
                   {
                       list = new ArrayList(list);
                       fields[i].set(t, list);
                   }
                   for(int j=0;j<list.size();j++)
                   {
                       Object item = list.get(j);
                       // Each element other than a string, number, boolean or character is rebuilt
                       // via Class.forName and newInstance, so its class needs a public no-arg
                       // constructor or the whole cast fails.
                       Object mappedItem = CLCast(item, visited, depth+1);
                       list.set(j, mappedItem);
                   }
               }
               else
               {
                   //other collection types (e.g. HashMap) are not supported
                   throw new Exception ("Mapper Not implemented for "+cname);
               }
           }
            
       }
       if(visiting)
       {
           visited.remove(o);
       }
       return t;
    }
    
    
    /**
     * Implement a field mapper which maps the fields in the source to the target fiels
     * of two objects of type x and y respectively
     * @param target
     * @param source
     * @param visited 
     * @throws Exception 
     */
    public static void fieldMapper (Object target, Object source, HashSet visited) throws Exception
    {
        // HashSet membership uses equals() and hashCode(), not identity. Distinct but equal
        // sources are treated as already visited.
        if(visited.contains(source))
        {
            return;
        }
        else
        {
            visited.add(source);
        }
        
        String targetType = target.getClass().getName();
        String sourceType = source.getClass().getName();
        
        // Types must match exactly; a subclass and its parent are rejected.
        if(!targetType.equals(sourceType))
        {
            throw new Exception ("Data Types speficied in param1:"+targetType+" does not match param2:"+sourceType);
        }
        
        Field[] targetFields = target.getClass().getFields();
        Field[] sourceFields = source.getClass().getFields();
        
        if(targetFields.length != sourceFields.length)
        {
            throw new Exception ("The number of fields param1:"+targetType+
                    " does not match the number of fields in param2:"+sourceType);
        }
        
        HashMap<String, Field> fmap = new HashMap<String, Field>();
        
        for(int i=0;i<sourceFields.length;i++)
        {
            fmap.put(sourceFields[i].getName(), sourceFields[i]);
        }
        
        for(int i=0;i<targetFields.length;i++)
        {
            // Final fields cannot be reassigned this way, so they keep the values set by the
            // constructor.
            if(Modifier.isFinal(targetFields[i].getModifiers())||
               !Modifier.isPublic(targetFields[i].getModifiers()))
            {
                //incase the field is final or not public dont even attempt to set
                continue;
            }
            // Copies the reference, not a clone, so target and source share mutable field values.
            // The lookup never misses because both objects are the same class.
            targetFields[i].set(target, fmap.get(targetFields[i].getName()).get(source));
        }
        
    }
    
    /**
     * "00" pads to two digits (5 gives "05"); "000" pads milliseconds to three (7 gives "007").
     */
    private static final DecimalFormat twoDigits = new DecimalFormat("00"); 
    private static final DecimalFormat threeDigits = new DecimalFormat("000");

	public static String formatDateTime (Date dt)
	{
		Calendar now = Calendar.getInstance();
		// Uses the JVM's default time zone.
		return formatDateTime(dt, now.getTimeZone().getID(), false);
	}
    
    public static String formatDateTime (Date dt, boolean showMillisecond)
    {
       Calendar now = Calendar.getInstance();
       return formatDateTime(dt, now.getTimeZone().getID(), showMillisecond);
    }
    /**
     * 
     * @param dt Give this data in an epoch or the now function wud be ok too
     * @param timeZone The new timezone to which you want to convert this date
     * @return
     */
    public static String formatDateTime (Date dt, String timeZone)
    {
    	return formatDateTime(dt, timeZone,false);
    }
    
    /**
     * 
     * @param dt Give this data in an epoch or the now function wud be ok too
     * @param timeZone The new timezone to which you want to convert this date
     * @return
     */
    public static synchronized String formatDateTime (Date dt, String timeZone, boolean showMillisecond)
    {
    	if(dt==null)
    	{
    		return "";
    	}
        // TimeZone.getTimeZone returns GMT for an unrecognised ID, so a bad zone name silently
        // formats in GMT.
        Calendar destTime = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        destTime.setTimeInMillis(dt.getTime());
        // Calendar.MONTH is zero-based, so index 0 prints as "01". The year is not padded. Output
        // looks like "yyyy/MM/dd HH:mm:ss[.SSS] zone".
        return destTime.get(Calendar.YEAR)+"/"+twoDigits.format(destTime.get(Calendar.MONTH)+1)+"/"+twoDigits.format(destTime.get(Calendar.DAY_OF_MONTH))+" "+twoDigits.format(destTime.get(Calendar.HOUR_OF_DAY))+
        ":"+twoDigits.format(destTime.get(Calendar.MINUTE))+":"+twoDigits.format(destTime.get(Calendar.SECOND))+((showMillisecond)?("."+threeDigits.format(destTime.get(Calendar.MILLISECOND))):"")+
        " "+destTime.getTimeZone().getDisplayName(TimeZone.getTimeZone(timeZone).inDaylightTime(dt), TimeZone.SHORT);
    }
    
    /**
	 * Returns the class and method name of the stack frame that follows the
	 * first {@link Util} frame on the current thread's stack trace, i.e. the
	 * caller of this method, or "unknown()" if it cannot be determined.
	 *
	 * @return The name of a method that the thread is currently at.
	 */
	public static String getMethodName()
	{
		String methodName = "unknown()";
		try
		{
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			if(stack != null && stack.length > 0)
			{
				for(int i = 0; i < stack.length; i++)
				{
					// stack[0] is Thread.getStackTrace and the first Util frame is getMethodName
					// itself, so i + 1 is its direct caller.
					if(stack[i].getClassName().equals(Util.class.getName()) && i + 1 < stack.length)
					{
						return stack[i+1].getClassName() + ":" + stack[i+1].getMethodName() + "()";
					}
				}
			}
		}

		catch(Exception e)
		{
			// we aren't interested in the exception.. just return the default.
		}		
		return methodName;
	}
    
    public static void main1(String[] args) throws Exception
    {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("key1", "value1");
        hm.put("key2", "value2");
        hm.put("log","logger1");
        
        Action a1 = new Action();
        a1.action="Hello";
        a1.actionType="world";
        
        Action a2 = new Action();
        a2.action="jjjj";
        a2.actionType="aaa";
        HashSet visited = new HashSet();
        // Copies a2's public fields into a1, so both print the same values afterwards.
        Util.fieldMapper(a1, a2, visited );
        System.out.println("a1" + a1.toString());
        
        
        System.out.println("a2" + a2.toString());
        
        
        Address ad = new Address();
        ad.address1 = "address1";
        ad.city="city";
        ad.addressDetails.add(a1);
        
        // Returns a new Address whose addressDetails is a new list holding copies of the elements.
        ad = Util.CLCast(ad);
        System.out.println("ad" + ad.toString());
        System.out.println("ad" + ad.addressDetails.get(0).toString());
        
        
    }
    
    
    public static void main11(String [] args)throws Exception
    {
        System.out.println(formatDateTime(new Date(),"America/New_York", true));
        System.out.println(formatDateTime(new Date(),"America/Chicago"));
        System.out.println(formatDateTime(new Date(),"Sri_Lanka/Colomobo"));
        Calendar now = Calendar.getInstance();
        System.out.println(now.getTimeZone());
        System.out.println(now.getTimeZone().getID());
        System.out.println(now.getTime());
        
        System.out.println(formatDateTime(new Date()));
    }
    
    //current local date and time, with milliseconds
	public static String getTimeStamp()
	{
		// Local default zone, with milliseconds.
		return formatDateTime(new Date(), true);
	}
    
    public static void main(String [] args) throws Exception
    {
    	System.out.println(getTimeStamp());

    }
}
