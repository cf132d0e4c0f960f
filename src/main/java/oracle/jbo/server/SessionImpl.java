package oracle.jbo.server;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import com.sun.java.util.collections.ArrayList;

import oracle.jbo.JboException;
import oracle.jbo.LocaleContext;
import oracle.jbo.Session;
import oracle.jbo.SessionContext;
import oracle.jbo.common.JBOClass;
import oracle.jbo.common.JboEnvUtil;
import oracle.jbo.common.PropertyMetadata;
import oracle.jbo.server.security.JboJAASContext;
import oracle.jbo.server.security.JboPolicyManager;

/**
 * The session a root application module serves: its environment (the client's settings, with
 * every framework property the client left out filled in from the global settings), its locale,
 * user data, security and the factory of its transaction handlers.
 */
public class SessionImpl implements Session, LocaleContext
{
  /**
   * Shared by every session and created on first use in findOrCreateSessionContextManager.
   */
  private static ContextManager csContextManager;

  private Hashtable mEnv;
  private Locale mLocale;
  private Hashtable mUserData;
  private TransactionHandlerFactory mTxnHandlerFactory = new DefaultTxnHandlerFactoryImpl();
  private JboPolicyManager mPolicyManager;
  private ArrayList mPackageDefs = new ArrayList(2);

  /** Keeps, per thread, the session context (for example an EJB's) the current call runs in. */
  public static class ContextManager
  {
    /**
     * Each thread sees only the context it set itself; a thread that never set one reads null.
     */
    private final ThreadLocal mCurrent = new ThreadLocal();

    public SessionContext getCurrentSession()
    {
      return (SessionContext)mCurrent.get();
    }

    public void setCurrentSession(SessionContext ctx)
    {
      mCurrent.set(ctx);
    }
  }

  /**
   * Synchronized so that threads arriving together on first use all get the same manager.
   */
  public static synchronized ContextManager findOrCreateSessionContextManager()
  {
    if (csContextManager == null)
      csContextManager = new ContextManager();
    return csContextManager;
  }

  /** The session context of the current thread; null outside any. */
  public static Object getCurrentSessionContext()
  {
    return findOrCreateSessionContextManager().getCurrentSession();
  }

  /**
   * A session over env (kept, not copied). Each framework property missing from env is put in
   * with its global value or default; "jbo.sessionlocale" (a Locale) gives the locale.
   */
  public static SessionImpl init(Hashtable env)
  {
    SessionImpl s = new SessionImpl();
    // The caller's table is filled in place, so the defaults put in below are visible through it;
    // null gives a new empty table.
    s.mEnv = (env == null) ? new Hashtable() : env;
    for (Iterator it = PropertyMetadata.getAllProperties().iterator(); it.hasNext(); )
    {
      PropertyMetadata pm = (PropertyMetadata)it.next();
      // Values the client gave always win; a property whose global value is null stays absent.
      if (!s.mEnv.containsKey(pm.pName))
      {
        String val = pm.getProperty(s.mEnv);
        if (val != null)
          s.mEnv.put(pm.pName, val);
      }
    }
    Object loc = s.mEnv.get("jbo.sessionlocale");
    // Any value that is not a Locale, a locale name string among them, is ignored in favour of the
    // JVM default.
    s.mLocale = (loc instanceof Locale) ? (Locale)loc : Locale.getDefault();
    return s;
  }

  public Hashtable getEnvironment()
  {
    return mEnv;
  }

  public Locale getLocale()
  {
    return mLocale;
  }

  public void setLocale(Locale locale)
  {
    // Null falls back to the JVM default, so getLocale never returns null.
    mLocale = (locale == null) ? Locale.getDefault() : locale;
  }

  public LocaleContext getLocaleContext()
  {
    return this;
  }

  /** The implementation version of the framework's jar, or "unknown" outside one. */
  public String getVersion()
  {
    Package p = SessionImpl.class.getPackage();
    String v = (p == null) ? null : p.getImplementationVersion();
    return (v == null) ? "unknown" : v;
  }

  public void setUserData(Hashtable userData)
  {
    mUserData = userData;
  }

  /** Records a package whose definitions this session's application modules use. */
  void addPackageDef(PackageDefImpl pkg)
  {
    // Null and packages already listed are ignored, so each package is kept once.
    if (pkg != null && !mPackageDefs.contains(pkg))
      mPackageDefs.add(pkg);
  }

  public TransactionHandlerFactory getTransactionHandlerFactory()
  {
    return mTxnHandlerFactory;
  }

  public void setTransactionHandlerFactory(TransactionHandlerFactory factory)
  {
    // Null restores the default factory, so getTransactionHandlerFactory never returns null.
    mTxnHandlerFactory = (factory == null) ? new DefaultTxnHandlerFactoryImpl() : factory;
  }

  /** The authenticated user (USER_PRINCIPAL in the environment); null when there is none. */
  public String getUserPrincipalName()
  {
    Object user = mEnv.get(PropertyMetadata.USER_PRINCIPAL.pName);
    return (user == null) ? null : user.toString();
  }

  /** Whether security is enforced (jbo.security.enforce other than "None"). */
  public boolean isCheckPermission()
  {
    Object enforce = mEnv.get("jbo.security.enforce");
    // The session's own setting wins over the global one; with neither, security is not enforced.
    if (enforce == null)
      enforce = JboEnvUtil.getProperty("jbo.security.enforce");
    // The comparison ignores case, so "none" also turns enforcement off.
    return enforce != null && !"None".equalsIgnoreCase(enforce.toString());
  }

  /**
   * With security enforced, the policy manager named in the environment (an instance or a class
   * name); null otherwise. A class is made for the security context named by
   * jbo.security.context (an instance or a class name) when there is one.
   */
  public JboPolicyManager getPolicyManager()
  {
    // Only a built manager is cached; while it is null, each call checks enforcement and the
    // environment again.
    if (mPolicyManager == null && isCheckPermission())
    {
      Object pm = mEnv.get(PropertyMetadata.PN_POLICY_MANAGER.pName);
      Object ctx = mEnv.get("jbo.security.context");
      // The context is resolved first because the policy manager's constructor takes it.
      if (ctx instanceof String)
        ctx = JBOClass.newInstance(JBOClass.findCustomClass((String)ctx, JboJAASContext.class));
      if (pm instanceof String)
      {
        Class cls = JBOClass.findCustomClass((String)pm, JboPolicyManager.class);
        try
        {
          // With a context, the class needs a public constructor taking a JboJAASContext; any
          // reflective failure becomes a JboException.
          pm = (ctx == null) ? cls.newInstance()
            : cls.getConstructor(new Class[] {JboJAASContext.class}).newInstance(new Object[] {ctx});
        }
        catch (Exception e)
        {
          throw new JboException(e);
        }
      }
      // A value that is neither a class name nor a JboPolicyManager fails with a
      // ClassCastException here.
      mPolicyManager = (JboPolicyManager)pm;
    }
    return mPolicyManager;
  }
}
