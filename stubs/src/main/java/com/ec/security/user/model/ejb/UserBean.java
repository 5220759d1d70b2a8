package com.ec.security.user.model.ejb;

/** Stand-in for the framework class UserBean (not in this tree). */
public class UserBean {
    public static final String JNDI_APP_NAME = "java:app/security/UserBean";
    public int getPasswordExpiresDays() throws UserException, java.rmi.RemoteException {
        throw new UnsupportedOperationException("UserBean.getPasswordExpiresDays");
    }
}
