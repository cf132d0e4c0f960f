/*
 * Builds the breadcrumb path of links for pages named under ias/oracle_bc4j/. The
 * ias/oracle_bc4j/bc4j page builds the head of the path (parent links, optional farm and
 * application-server links, then a link for the OC4J name), stores it in the static cLink array
 * and records its length in baseIndex. Each other page writes one link into cLink at a fixed depth
 * past baseIndex and returns the prefix up to it, relying on the head and on links stored by
 * earlier calls.
 */
package oracle.jbo.server.emd;

import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.servlet.Page;
import oracle.sysman.emSDK.eml.EmlConstants;
import oracle.sysman.emSDK.nav.BaseLinkFactory;
import oracle.sysman.emSDK.nav.ContextUtil;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.nav.LinkFactory;
import oracle.sysman.emSDK.nav.LinkFactoryManager;
import oracle.sysman.emSDK.nav.LinkUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;

import org.apache.log4j.Category;

public class SSLinkFactory extends BaseLinkFactory
  implements Constants, EmlConstants
{
  /**
   * Shared by all instances; holds the last path built. Slots past the current depth keep older
   * links that are not returned. Vector.copyInto throws IndexOutOfBoundsException if the head ever
   * exceeds 40 links.
   */
  private static Link[] cLink = new Link[40];
  /**
   * Kept between calls: the runtime and javart pages read PoolName without setting it, so they
   * show the pool from an earlier request, or the text null if none came yet.
   */
  private String PoolName;
  private String AMName;
  private String ViewName;
  private String Instance;
  private int nLinkIndex;

  /**
   * Length of the head built by the bc4j page, zero until it runs; other pages place their link at
   * baseIndex plus a fixed depth.
   */
  private static int baseIndex = 0;

  public SSLinkFactory()
  {
      // addBC4JServerLinks passes this name to the LinkFactoryManager to find the parent link.
      setName("ias/oracle_bc4j");
  }

  /**
   * Returns a link with the incoming link's name, the FARM label and a farm URL derived from the
   * request, or null when no such URL is found.
   */
  public Link getFarmLink(HttpServletRequest request, Link link)
  {
    Link farmLink = new Link();
    farmLink.setName(link.getName());
    int i = 0;

    String farmUrl = BC4JEMConsoleImpl.getFarmLinkFromURI(request);
    if (farmUrl != null)
    {
      farmLink.setText(GetResource.getLabel("FARM"));
      farmLink.setDestination(farmUrl);
    }
    else
    {
      farmLink = null;
    }
    return farmLink;
  }

  /**
   * Like getFarmLink, with the APP_SERVER label followed by the server name from the request URI.
   */
  public Link getASLink(HttpServletRequest request, Link link)
  {
    Link asLink = new Link();
    asLink.setName(link.getName());
    int i = 0;

    String asUrl = BC4JEMConsoleImpl.getASLinkFromURI(request);
    if (asUrl != null)
    {
      asLink.setText(new StringBuffer(String.valueOf(GetResource.getLabel("APP_SERVER"))).append(" ").append(BC4JEMConsoleImpl.getASNameFromURI(request)).toString());
      asLink.setDestination(asUrl);
    }
    else
    {
      asLink = null;
    }
    return asLink;
  }

  public Link[] getNavigatorPath(ServletContext context, HttpServletRequest request, Link link)
  {
    // Class-wide lock because cLink and baseIndex are static and written below; it also serializes
    // writes to the instance fields.
    synchronized (SSLinkFactory.class) {
    Link unusedLink = null;
    String oc4jName = null;
    Vector vector = new Vector();
    String unusedText = null;
    String name = link.getName();

    String destination = BC4JEMConsoleImpl.getLinkDestination(request);

    if (name.equals("ias/oracle_bc4j/bc4j"))
    {
      addIntegratedParentLinks(context, request, link, vector);

      Link parentLink = getFarmLink(request, link);
      if (parentLink != null)
      {
        vector.add(parentLink);
      }
      parentLink = getASLink(request, link);
      if (parentLink != null)
      {
        vector.add(parentLink);
      }

      Link bc4jLink = null;
      oc4jName = request.getParameter("OC4J");
      // A request parameter named OC4J takes precedence over the name parsed from the URI.
      if (oc4jName == null)
        oc4jName = BC4JEMConsoleImpl.getOC4JNameFromURI(request);
      bc4jLink = (Link)link.clone();
      bc4jLink.setText(new StringBuffer(String.valueOf(GetResource.getLabel("BC4JON"))).append(" ").append(oc4jName).toString());
      bc4jLink.setDestination(destination);
      vector.add(bc4jLink);

      // Example: two parent links plus farm, server and BC4J links make 5; they fill cLink[0..4],
      // baseIndex becomes 5 and 5 links are returned. A null farm or server link lowers the count.
      nLinkIndex = vector.size();
      vector.copyInto(cLink);
      baseIndex = nLinkIndex;
    }
    else if (name.equals("ias/oracle_bc4j/appmod"))
    {
      PoolName = request.getParameter("PoolName");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(PoolName)).append(": ").append(GetResource.getLabel("APP_MOD_TITLE")).toString());
      pathLink.setDestination(destination);

      // Depth one writes slot baseIndex, the first slot after the head: with baseIndex 5,
      // nLinkIndex is 6, slot 5 is replaced and 6 links are returned.
      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/session")) {
      PoolName = request.getParameter("PoolName");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(PoolName)).append(": ").append(GetResource.getLabel("SESSION_TITLE")).toString());

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/runtime")) {
      // PoolName comes from an earlier appmod, session or poolinfo call, not from this request.
      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(PoolName)).append(": ").append(GetResource.getLabel("BC4J_RT_PARAS")).toString());

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/javart")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(PoolName)).append(": ").append(GetResource.getLabel("JAVA_RT_PARAS")).toString());

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/viewobject")) {
      AMName = request.getParameter("AMName");
      Instance = request.getParameter("Instance");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(AMName)).append(" ").append("Instance").append(" ").append(Instance).append(" : ").append(GetResource.getLabel("VIEWOBJECTS_NAME")).toString());
      pathLink.setDestination(destination);

      // Depth two writes slot baseIndex + 1 while slot baseIndex keeps the depth-one link from an
      // earlier call, so the path reads e.g. head, appmod, view objects; if no depth-one page ran
      // since the head was built, that slot holds an older link or null.
      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/viewattribute")) {
      ViewName = request.getParameter("ViewName");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(ViewName)).append(" : ").append(GetResource.getLabel("VO_ATTR")).toString());

      // Depth three likewise relies on slots baseIndex and baseIndex + 1 filled by earlier
      // depth-one and view-object calls.
      nLinkIndex = baseIndex + 3;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/bc4j")) {
      String oc4j = request.getParameter("OC4J");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(GetResource.getLabel("BC4JON"))).append(" ").append(oc4j).toString());
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 0;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/bc4jdefruntime")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(GetResource.getLabel("BC4J_RT_DEF_PARAS"));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/paraadmin")) {
      String group = request.getParameter("Group");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(group)).append(": ").append(GetResource.getLabel("PROP_ADMIN")).toString());
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/logadmin")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(GetResource.getLabel("LOG_ADMIN"));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/poolinfo")) {
      PoolName = request.getParameter("PoolName");

      Link pathLink = (Link)link.clone();
      // The pool name fills the first placeholder of the APP_MOD_POOL text through MessageFormat.
      pathLink.setText(GetResource.getLabel("APP_MOD_POOL", new String[] { PoolName }));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 1;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/pooladmin")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(GetResource.getLabel("POOL_ADMIN"));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/poolstatistics")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(GetResource.getLabel("POOL_STATISTICS"));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/poolsession")) {
      Link pathLink = (Link)link.clone();
      pathLink.setText(GetResource.getLabel("POOL_SESSION"));
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/amviewobject")) {
      AMName = request.getParameter("AMName");
      Instance = request.getParameter("Instance");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(AMName)).append(" ").append("Instance").append(" ").append(Instance).append(" : ").append(GetResource.getLabel("VIEWOBJECTS_NAME")).toString());
      pathLink.setDestination(destination);

      nLinkIndex = baseIndex + 2;
      cLink[(nLinkIndex - 1)] = pathLink;
    } else if (name.equals("ias/oracle_bc4j/amviewattribute")) {
      ViewName = request.getParameter("ViewName");

      Link pathLink = (Link)link.clone();
      pathLink.setText(new StringBuffer(String.valueOf(ViewName)).append(" : ").append(GetResource.getLabel("VO_ATTR")).toString());

      nLinkIndex = baseIndex + 3;
      cLink[(nLinkIndex - 1)] = pathLink;
    }

    // Copies out only the first nLinkIndex links. A name matching no branch leaves nLinkIndex as
    // the previous call on this instance set it, zero on a fresh one.
    Link[] links = new Link[nLinkIndex];
    for (int i = 0; i < nLinkIndex; i++)
    {
      links[i] = cLink[i];
    }

    return links;
    }
  }

  /**
   * Builds the path above this factory: finds the parent link of this factory's name, asks that
   * link's factory for its path using a clone renamed to the parent, and falls back to a single
   * link named / when none is found or the path is empty.
   */
  private void addBC4JServerLinks(ServletContext context, HttpServletRequest request, Link link, Vector vector)
  {
    LinkFactoryManager manager = (LinkFactoryManager)ServiceUtil.getService(context, "oracle.sysman.emSDK.nav.LinkFactoryManager");

    String parentName = manager.getParentLink(getName());
    Link[] parentPath = null;

    LinkFactory parentFactory = manager.getLinkFactoryOfLink(parentName);
    if (parentFactory != null)
    {
      Link parentLink = (Link)link.clone();
      parentLink.setName(parentName);

      parentPath = parentFactory.getNavigatorPath(context, request, parentLink);
    }

    if ((parentPath == null) || (parentPath.length == 0))
    {
      Link rootLink = new Link();
      rootLink.setName("/");
      vector.addElement(rootLink);
    } else {
      for (int i = 0; i < parentPath.length; i++)
        vector.addElement(parentPath[i]);

    }

    // Target links are appended after the parent path, before the relabeling pass.
    LinkUtil.addTargetLinks(context, request, link, vector);
    for (int i = 0; i < vector.size(); i++)
    {
      Link pathLink = (Link)vector.elementAt(i);
      if ((pathLink.getText() != null) && (pathLink.getText().startsWith("oracle_ias")))
      {
        // Texts starting with oracle_ias keep only the part from the first colon on, so
        // oracle_ias1:host becomes Application Server:host; texts without a colon stay unchanged.
        int colon = pathLink.getText().indexOf(":");
        if (colon != -1)
        {
          pathLink.setText(new StringBuffer("Application Server").append(pathLink.getText().substring(colon)).toString());
        }
      }

      vector.setElementAt(pathLink, i);

      m_log.info(pathLink.toString());
    }
  }

  /**
   * Appends a link with the incoming link's name and the given text, whose destination is
   * LinkUtil's URL for pageName, built from the link's target and type properties and context,
   * plus suffix.
   */
  private void addSecondLink(ServletContext context, HttpServletRequest request, Link link, Vector vector, String pageName, String text, String suffix)
  {
    String name = link.getName();

    Link secondLink = new Link();

    Link unusedLink = new Link();

    Page page = new Page(pageName);

    Map linkContext = ContextUtil.getContext(link);

    String target = link.getProperty("target");
    String type = link.getProperty("type");
    String destination = LinkUtil.getDestination(request, page, target, type, linkContext, pageName);

    // A null destination becomes the text null, so suffix &a=1 would give null&a=1.
    destination = new StringBuffer(String.valueOf(destination)).append(suffix).toString();

    secondLink.setName(name);
    secondLink.setText(text);
    secondLink.setDestination(destination);

    vector.addElement(secondLink);
  }

  private static final Category m_log = Category.getInstance("oracle.jbo.server.emd.SSLinkFactory");
}
