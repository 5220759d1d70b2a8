package com.ec.eccore.container;

import com.ec.eccommon.genericmodel.model.ejb.RunSqlEJB;
import com.ec.eccore.util.security.ObjectAccessBean;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.pf.screenlet.treeview.model.ejb.TreeView;
import com.ec.pf.statusarea.model.ejb.TvSeverityIconsBean;
import com.ec.security.user.model.ejb.UserBean;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the Java EE server's JNDI tree and bean container (named in jndi.properties): a lookup creates the
 * bean bound to the name and fills its @Resource SessionContext (caller principal = the signed-in user) and its
 * @EJB(lookup=...) fields.
 */
public class BeanContainer implements InitialContextFactory {
    private static final Map<String, Class<?>> BEANS = new HashMap<String, Class<?>>();

    static {
        BEANS.put(TreeView.JNDI_APP_NAME, TreeView.class);
        BEANS.put(TvSeverityIconsBean.JNDI_APP_NAME, TvSeverityIconsBean.class);
        BEANS.put(RunSqlEJB.JNDI_APP_NAME, RunSqlEJB.class);
        BEANS.put(UserBean.JNDI_APP_NAME, UserBean.class);
        BEANS.put("java:app/frmw-core/ObjectAccess", ObjectAccessBean.class);
    }

    public Context getInitialContext(Hashtable<?, ?> environment) {
        // This Context answers only lookup with a String name and close; lookup with a
        // javax.naming.Name, or any other method, throws OperationNotSupportedException here,
        // whereas a JNDI InitialContext supports lookup by Name.
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("lookup") && args[0] instanceof String) {
                        return lookup((String) args[0]);
                    }
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    throw new javax.naming.OperationNotSupportedException(method.getName());
                });
    }

    static Object lookup(String name) throws NamingException {
        Class<?> type = BEANS.get(name);
        if (type == null) {
            throw new NameNotFoundException(name);
        }
        try {
            // Each lookup builds a new plain instance with its no-arg constructor, unlike an EJB
            // container, which hands out a container-managed reference.
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Resource.class) && field.getType() == SessionContext.class) {
                    field.set(bean, sessionContext());
                } else if (field.isAnnotationPresent(EJB.class)) {
                    field.set(bean, lookup(field.getAnnotation(EJB.class).lookup()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            NamingException ne = new NamingException("Cannot create " + name);
            ne.setRootCause(e);
            throw ne;
        }
    }

    private static SessionContext sessionContext() {
        return (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
                new Class<?>[] {SessionContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCallerPrincipal")) {
                        return ECSessionContext.getUserPrincipal();
                    }
                    // Only getCallerPrincipal works here; other SessionContext methods, such as
                    // isCallerInRole, throw, unlike a container's SessionContext.
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
