package oracle.jbo.server.remote;

import java.io.Serializable;
import java.util.EventObject;

import oracle.jbo.ComponentObjectListener;
import oracle.jbo.common.Diagnostic;
import oracle.jbo.common.SvcMsgResponseException;
import oracle.jbo.common.SvcMsgResponseValues;
import oracle.jbo.server.ComponentObjectImpl;
import oracle.svcmsg.RequestParams;

/**
 * Turns events and exceptions from one ComponentObjectImpl into response entries on the owning
 * PiggybackManager, tagged with its current request name. PiggybackManager.addComponentObject
 * creates one instance per object; entries then go to the service message, or during a data-model
 * refresh to a list merged in later.
 */
public class RuntimeComponentObjectInfo implements ComponentObjectListener {
    protected PiggybackManager mMgr;
    /**
     * Stays -1 until setCompId runs; it is the id carried by exception responses.
     */
    protected int mCoId = -1;
    protected ComponentObjectImpl obj;

    RuntimeComponentObjectInfo() {
    }

    RuntimeComponentObjectInfo(PiggybackManager mgr, ComponentObjectImpl object) {
        mMgr = mgr;
        obj = object;
        // Registering here is what makes the object's events reach exceptionOccured and
        // eventOccured.
        obj.addListener(this);
    }

    public void setCompId(int compId) {
        mCoId = compId;
    }

    public void addEntry(Serializable entry) {
        mMgr.addEntry(entry);
    }

    public void addException(Exception ex) {
        // Captures the request name current when the exception arrives.
        SvcMsgResponseException sMRE = new SvcMsgResponseException(mMgr.getRequestName(), ex, mCoId);
        ex.printStackTrace();
        addEntry(sMRE);
    }

    public ComponentObjectImpl getObject() {
        return obj;
    }

    /**
    * Always reports the changes as processed.
    **/
    public boolean processChanges(RequestParams params) {
        return true;
    }

    /**
     * Logs the exception and adds it as a response entry.
     */
    public void exceptionOccured(Exception ex) {
        Diagnostic.println("Piggybacking exception: " + ex.getMessage());
        addException(ex);
    }

    /**
     * Logs the event and adds it as a response entry.
     */
    public void eventOccured(EventObject o) {
        Diagnostic.println("Piggybacking event: " + o.toString());
        addEntry( new SvcMsgResponseValues(4338, mMgr.getRequestName()).setObjectValues(new Object[] { o }) );
    }
}
