package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;

/** Stand-in for the framework class BusinessAction (not in this tree). */
public interface BusinessAction {
    void init(UserEvent userEvent) throws UnableToMakeBusinessAction;
    Object execute(java.sql.Connection conn) throws BusinessActionExecuteException;
}
