package ixtazo.hubedition.runtimeplatform;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.IDisposable;
import ixtazo.hubedition.util.LocaleUtils;
import ixtazo.hubedition.util.Settings;

/**
 * <summary>Implements the operations that can use the context 
 * (Http request and response)</summary>
 */
public class HeContext
{	
	
	public static String UnknownEntryPoint = "__unknown_entry__";
	// list of disposable object
	private List _disposableObjects;

	// <summary>Checks whether no exception of the same class is already on the exception stack.</summary>
	
	// <param name="exception"> The exception that occurred.</param>
	// <returns> True if can use the exception, otherwise false</returns>
	public final boolean canUseCustomErrorHandler(Throwable exception)
	{
		// Compares exact runtime classes, so a subclass of a class already on the stack still
		// counts as usable. An empty stack gives true.
		Iterator it = ExceptionStack.iterator();
		Throwable stacked;
	
		boolean result = true;
		while(it.hasNext())
		{
			stacked = (Throwable)it.next();
			if(exception.getClass().equals(stacked.getClass())){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * <summary> Get Session Info</summary>
	 * <returns>The SessionInfo object</returns>
	
	 */
	public SessionInfo getSession() throws Exception,IllegalAccessException
			,IllegalArgumentException,InterruptedException
			,InvalidCommitOrRollbackException,InvalidDBTransactionManagerAccess
			, InvalidReleaseException,SQLException{
		SessionInfo session;
		// Without an HTTP session, one SessionInfo is created on first use and kept for the life
		// of this HeContext.
		if (_context.getSession() == null)
		{
			if (_tmpSession == null){
				_tmpSession = new SessionInfo();
			}
			
			session = _tmpSession;
		}
		else
		{ 
			// The key includes the tenant id, so each tenant sharing an HTTP session gets its own
			// SessionInfo.
			if (_context.getSession().getAttribute("Session" + _appInfo.getTenant().getId())
					== null)
			{
				_context.getSession().setAttribute (
					"Session"+_appInfo.getTenant().getId(),new SessionInfo());
			}
		
			session =(SessionInfo) _context.getSession().getAttribute("Session"+_appInfo.getTenant().getId());
		}
		
		return session;

	}

	private SessionInfo _tmpSession;

	// <summary> Application Info</summary>
	private AppInfo _appInfo;

	
	// <returns>The AppInfo object</returns>
	
	public AppInfo getAppInfo()
	{
		return _appInfo;
	}
	
	
	// <summary>Http Context</summary>
	private HttpContext _context;

	public String DestinationDirectory;
	
	// <param name="context">Http context.</param>
	public HeContext()
	{
		constructor(HttpContext.getCurrent());
	}
	
	public HeContext(HttpContext context)
	{
		constructor(context);	
	}
	
	
	/**
	 * context must not be null, since its request is read below.
	 */
	private void constructor(HttpContext context)
	{
		this.StartInstant = new DateTime();
		this._disposableObjects = new ArrayList();
		this._context = context;
		getAppInfo(); 
		this._appInfo = AppInfo.getAppInfo(context);
		this.ExceptionStack = new ArrayList();
		this.SPIDHandled = false;
		// MOMsg is built only when the request carries a msisdn or la parameter; otherwise it
		// stays null.
		if ((context.getRequest().getParameter("msisdn") != null) || 
                (context.getRequest().getParameter("la")) != null)
		{             
			MOMsg = SmsUtils.BuildMsgFromRequest(context.getRequest());
		}
		
	}
	
	// <summary>Since a list of disposable objects is
	// maintained this method adds a object to it</summary>
	
	// <param name="disposableObject">Disposable object.</param>
	public void addDisposableObject(IDisposable disposableObject)
				throws Exception{
		this._disposableObjects.add(disposableObject);
	}

	// <summary>Since a list of disposable objects is
	//	maintained this method removes a object from it.</summary>
	
	// <param name="disposableObject">Disposable object.</param>
	public void removeDisposableObject(IDisposable disposableObject)
	{
		this._disposableObjects.remove(disposableObject);
	}

	// <summary> Dispose all objects.</summary>
	public void disposeObjects()
	{
		// The count is fixed first, so objects added while disposing are left for a later call.
		int count =  this._disposableObjects.size();
		for (int i = 0; i < count; i++)
		{
			// Always takes the head and removes it after dispose, so objects go in insertion
			// order. If dispose throws, that object and all after it stay in the list.
			IDisposable disposable = (IDisposable) this._disposableObjects.get(0);
			disposable.dispose();
			removeDisposableObject(disposable);
		}
	}

	// <returns>The Http Context object</returns>
	public HttpContext getContext() { return _context; }

	
	/**
	 * <returns>temporary file name with path</returns>
	 */
	public String getTempFileNameWithPath() throws IOException  
 	{
		return RuntimePlatformUtils.getTemporaryFile();
	}
	
	/**
	 * <returns>Template file path</returns>
	 */
	public String getTemplateFilePath()throws SQLException
	{
		return Settings.get("IxtaZo.HubEdition.TemplateFilePath");
	}
		
	public DateTime StartInstant;

	/**
	 * Exceptions being handled.
	 */
	public List ExceptionStack;

	public boolean SPIDHandled;

	public Object CurrentScreen = null;

	private Locale currentCulture;
	
	public Locale getCurrentCulture()
	{
		// Reading the culture can create an HTTP session, because getSession asks the request to
		// create one. The session value is cached after the first read.
		if ((currentCulture == null) && getContext().getSession() != null)
		{
			currentCulture = (Locale)getContext().getSession().getAttribute("Locale");
		}
		
		// Falls back to the default locale when neither this context nor the session has one.
		return currentCulture == null ? defaultCulture : currentCulture;
	}
	
	
	/**
	 * Read once when the class initializes.
	 */
	static Locale defaultCulture = LocaleUtils.getDefaultLocale();
	

	/**
	 * Setting null makes later reads fall back to the default locale.
	 */
	public void setCurrentCulture(Locale value)
	{
		currentCulture = value;
		if (getContext().getSession() != null)
			getContext().getSession().setAttribute("Locale", value);
	}

	public MobileOriginatedMessage MOMsg;
	public MobileTerminatedMessage MTMsg;

}
