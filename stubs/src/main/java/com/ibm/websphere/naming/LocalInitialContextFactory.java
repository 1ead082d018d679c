/*
 * Stand-in for the application server's naming service (JNDI provider), for runs outside the
 * server. One in-memory namespace for the whole process: objects are bound by code through
 * Context.bind/rebind, or created at first use from the settings file naming.properties on the
 * classpath. A name of the form java:comp/env/NAME that is not bound resolves to NAME, as a
 * resource reference without a binding does in the server. Selected by jndi.properties
 * (java.naming.factory.initial).
 *
 * naming.properties: "NAME.class=CLASS" binds a new CLASS under NAME; each "NAME.PROPERTY=VALUE"
 * is handed to it: to CLASS.getInstance(Properties) where CLASS has such a static method
 * (javax.mail.Session), else to the bean setter setPROPERTY (String, int, long or boolean).
 */
package com.ibm.websphere.naming;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class LocalInitialContextFactory implements InitialContextFactory {

    public static final String SETTINGS = "naming.properties";
    private static final String ENV_PREFIX = "java:comp/env/";
    private static final Map NAMESPACE = new HashMap();
    private static boolean loaded = false;

    public Context getInitialContext(Hashtable environment) {
        synchronized (NAMESPACE) {
            if (!loaded) {
                loaded = true;
                load();
            }
        }
        return new LocalContext(environment);
    }

    private static void load() {
        Properties settings = new Properties();
        try {
            InputStream in = LocalInitialContextFactory.class.getClassLoader().getResourceAsStream(SETTINGS);
            if (in == null) {
                return;
            }
            settings.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (Iterator it = settings.stringPropertyNames().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!key.endsWith(".class")) {
                continue;
            }
            String name = key.substring(0, key.length() - ".class".length());
            Properties props = new Properties();
            for (Iterator k = settings.stringPropertyNames().iterator(); k.hasNext();) {
                String p = (String) k.next();
                if (p.startsWith(name + ".") && !p.equals(key)) {
                    props.setProperty(p.substring(name.length() + 1), settings.getProperty(p));
                }
            }
            try {
                NAMESPACE.put(name, create(settings.getProperty(key).trim(), props));
            } catch (Exception e) {
                System.err.println("naming: cannot bind " + name + ": " + e);
            }
        }
    }

    private static Object create(String className, Properties props) throws Exception {
        Class cls = Class.forName(className);
        try {
            return cls.getMethod("getInstance", new Class[] { Properties.class }).invoke(null, new Object[] { props });
        } catch (NoSuchMethodException e) {
            // a bean: set each property through its setter
        }
        Object bean = cls.getDeclaredConstructor().newInstance();
        for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();) {
            String prop = (String) it.next();
            String value = props.getProperty(prop).trim();
            String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
            Method[] methods = cls.getMethods();
            boolean set = false;
            for (int i = 0; i < methods.length && !set; i++) {
                if (!methods[i].getName().equals(setter) || methods[i].getParameterTypes().length != 1) {
                    continue;
                }
                Class type = methods[i].getParameterTypes()[0];
                Object arg = type == String.class ? value
                        : type == int.class ? Integer.valueOf(value)
                        : type == long.class ? Long.valueOf(value)
                        : type == boolean.class ? Boolean.valueOf(value) : null;
                if (arg != null) {
                    methods[i].invoke(bean, new Object[] { arg });
                    set = true;
                }
            }
            if (!set) {
                throw new NoSuchMethodException(className + "." + setter);
            }
        }
        return bean;
    }

    /** A view of the one namespace. */
    static class LocalContext implements Context {
        private final Hashtable environment;

        LocalContext(Hashtable environment) {
            this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
        }

        /**
         * An empty name throws NameNotFoundException here unless something is bound under the
         * empty string. Under the javax.naming.Context contract, an empty name instead returns a
         * new instance of the context itself.
         */
        public Object lookup(String name) throws NamingException {
            synchronized (NAMESPACE) {
                if (NAMESPACE.containsKey(name)) {
                    return NAMESPACE.get(name);
                }
                if (name.startsWith(ENV_PREFIX) && NAMESPACE.containsKey(name.substring(ENV_PREFIX.length()))) {
                    return NAMESPACE.get(name.substring(ENV_PREFIX.length()));
                }
            }
            throw new NameNotFoundException(name);
        }

        public void bind(String name, Object obj) throws NamingException {
            synchronized (NAMESPACE) {
                if (NAMESPACE.containsKey(name)) {
                    throw new NameAlreadyBoundException(name);
                }
                NAMESPACE.put(name, obj);
            }
        }

        public void rebind(String name, Object obj) {
            synchronized (NAMESPACE) {
                NAMESPACE.put(name, obj);
            }
        }

        public void unbind(String name) {
            synchronized (NAMESPACE) {
                NAMESPACE.remove(name);
            }
        }

        public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
        public void bind(Name name, Object obj) throws NamingException { bind(name.toString(), obj); }
        public void rebind(Name name, Object obj) { rebind(name.toString(), obj); }
        public void unbind(Name name) { unbind(name.toString()); }
        public Hashtable getEnvironment() { return (Hashtable) environment.clone(); }
        public Object addToEnvironment(String propName, Object propVal) { return environment.put(propName, propVal); }
        public Object removeFromEnvironment(String propName) { return environment.remove(propName); }
        public void close() { }
        public String getNameInNamespace() { return ""; }

        public void rename(Name oldName, Name newName) throws NamingException { throw new OperationNotSupportedException(); }
        public void rename(String oldName, String newName) throws NamingException { throw new OperationNotSupportedException(); }
        public NamingEnumeration list(Name name) throws NamingException { throw new OperationNotSupportedException(); }
        public NamingEnumeration list(String name) throws NamingException { throw new OperationNotSupportedException(); }
        public NamingEnumeration listBindings(Name name) throws NamingException { throw new OperationNotSupportedException(); }
        public NamingEnumeration listBindings(String name) throws NamingException { throw new OperationNotSupportedException(); }
        public void destroySubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
        public void destroySubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
        public Context createSubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
        public Context createSubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
        public Object lookupLink(Name name) throws NamingException { return lookup(name); }
        public Object lookupLink(String name) throws NamingException { return lookup(name); }
        public NameParser getNameParser(Name name) throws NamingException { throw new OperationNotSupportedException(); }
        public NameParser getNameParser(String name) throws NamingException { throw new OperationNotSupportedException(); }
        public Name composeName(Name name, Name prefix) throws NamingException { throw new OperationNotSupportedException(); }
        public String composeName(String name, String prefix) { return prefix.length() == 0 ? name : prefix + "/" + name; }
    }
}
