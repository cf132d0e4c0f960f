/*
 * Builds the bean's application module from the given configuration table when the container calls
 * ejbCreate.
 */
package oracle.jbo.server.ejb;

import java.util.Hashtable;

import javax.ejb.CreateException;

public class DefaultAppModuleSessionBeanImpl extends StatefulSessionBeanImpl {

    public void ejbCreate(Hashtable config) throws CreateException {
        createApplicationModule(config);
    }

}
