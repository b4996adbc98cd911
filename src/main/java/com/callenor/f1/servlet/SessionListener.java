/*
 * Acts as both an HTTP session listener and a request filter that screens JSF page requests before
 * they reach the application. Session creation sets the "ssidisnew" marker to "1" and registers
 * the session with SessionManager; destruction logs the session and its user out. doFilter sends
 * each path down one of three branches. .xhtml pages outside "/javax.faces.resource" and "/pub/"
 * pass, in order, through header and parameter pattern scans, token checks, a view state format
 * check, a remote address check and a signed-in user check. Faces resources get only the pattern
 * scans, and every other path passes straight through. The first filtered page turns the marker to
 * "9", so only that request sees the session as new.
 */
package com.callenor.f1.servlet;

import com.callenor.f1.Constant;
import com.callenor.f1.appsec.UserManager;
import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.util.SecurityUtil;
import com.callenor.f1.util.SessionData;
import com.callenor.f1.util.SessionManager;
import com.callenor.f1.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class SessionListener implements HttpSessionListener, Filter {

	private static transient Logger logger = Logger
			.getLogger(SessionListener.class);

	/**
	 * Path appended to the context path as the redirect target when the address check or the
	 * signed-in user check fails; read from the "gopage" init parameter.
	 */
	private String gopage; 
	/**
	 * Matched with indexOf against the last path segment, so any page name found anywhere in this
	 * string skips the GET token, address and user checks; e.g. skippage "login.xhtml,help.xhtml"
	 * exempts "/pub2/help.xhtml".
	 */
	private String skippage=""; 
	private String contextpath="";
	/**
	 * Session attribute whose value is "1" from sessionCreated until the first filtered page
	 * request replaces it with "9".
	 */
	private static final String KEY_ATTRIBUTE_NEWSESSION_CHECK = "ssidisnew";
	/**
	 * Session attribute holding the third "#F#" field of the token that came with the first
	 * pageapp request; later pageapp tokens are compared against it.
	 */
	private static final String KEY_SESSION_TOKEN_VALUE = "REQUEST_SESSION";

	/**
	 * Marks the session as new so doFilter can still treat it as new on a later request, even
	 * after the container's isNew() has turned false.
	 */
	@Override
	public void sessionCreated(HttpSessionEvent se) {
		
		logger.debug("Created :" + se.getSession().getId() + " , "+ Constant.server_name+" , "+Constant.context_path+" ,ss "+Constant.SECURITY_SESSION_ISSINGLE );
		se.getSession().setAttribute(KEY_ATTRIBUTE_NEWSESSION_CHECK, "1");
		
		SessionManager.putSession(se.getSession());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		
		logger.debug("Destroyed :" + se.getSession().getId()  + " , "+ Constant.server_name+" , "+Constant.context_path+" ,ss "+Constant.SECURITY_SESSION_ISSINGLE);
		
		logger.debug("check out :" + se.getSession().getId() );
		// Logs out through SessionManager and UserManager before removing the session from
		// SessionManager's registry.
		SessionManager.logoutSession(se.getSession());
		UserManager.logoutUser(se.getSession().getId());
		SessionManager.removeSession(se.getSession());
		
	}

	public void requestDestroyed(ServletRequestEvent sre) {
		
	} 

	/**
	 * Only logs the request; getSession(false) keeps logging from creating a session.
	 */
	public void requestInitialized(ServletRequestEvent sre) {
		
		HttpServletRequest hsr = (HttpServletRequest)sre.getServletRequest();
		HttpSession hss = hsr.getSession(false);
		
		if(hss==null)
		{
			logger.debug("session null "+hsr.getRequestURI());
		}else
		{
			logger.debug("**** "+hss.getId()+" :"+hsr.getRequestURI()+" ");
		}
		
	}
	
	/**
	 * Stores the redirect and skip settings once; doFilter reads them on every request.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

		this.gopage = Utils.NVL(filterConfig.getInitParameter("gopage"));
		this.skippage = Utils.NVL(filterConfig.getInitParameter("skippage"));
		this.contextpath = filterConfig.getServletContext().getContextPath();
		
		logger.debug("init 1.03 "+this.contextpath+" ,go :"+this.gopage+" ,skip :"+skippage);
		
	}

	/**
	 * Each failing check redirects with goPage and returns at once, so no later check runs and the
	 * chain is not called for that request.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
	
        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;
        // a pooled thread keeps no user of an earlier request in its log context
        NDC.remove();
        
        // Must run before any getParameter call, because request parameters are decoded with the
        // encoding in effect when they are first read.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");		
		
        // E.g. "/app/form.xhtml" enters this branch, "/javax.faces.resource/x.css" takes the
        // resource branch, and "/pub/a.xhtml" falls through to the plain pass-through.
        if (hreq.getServletPath().endsWith(".xhtml")&&(!hreq.getServletPath().startsWith("/javax.faces.resource"))&& (!hreq.getServletPath().startsWith("/pub/")))
        {
        	//prevent cache
        	hres.setHeader("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1.
        	hres.setHeader("Pragma", "no-cache"); // HTTP 1.0.
        	hres.setHeader("Expires", "0");
			//render IE in edge mode
        	hres.setHeader("X-UA-Compatible", "IE=edge");  
        	
        	String servlpath = hreq.getServletPath();
        	String[] reqpath = servlpath.split("/");
			// Last path segment, e.g. "/app/pageapp.xhtml" gives "pageapp.xhtml"; this is the name
			// matched against skippage.
			String reqpage = reqpath[reqpath.length - 1];
        	
        	String cp = hreq.getContextPath();
			HttpSession session=null;
			String ssid=null;
			SessionData sd=null;
			String ssck ="";
			
			session = hreq.getSession(false);
			logger.debug("v. 1.00.02 "+cp +" , "+servlpath+" , "+reqpage+" , ss ="+session+" // "+ (session ==null?"null" : ( session.getId()+" // "+session.isNew())));
			
			if (session == null) 
			{
				session = hreq.getSession(true);
				
				ssck ="new ";
			} else 
			{
				ssck ="old ";
			}
	
			// isNew() alone would miss a session that was created by an earlier request that
			// skipped this page branch; the marker covers that case.
			boolean sessionisnew = session.isNew();
			ssid = session.getId();
			
			String v=Utils.NVL(session.getAttribute(KEY_ATTRIBUTE_NEWSESSION_CHECK));
			if(v.equals("1"))
			{
				sessionisnew =true;
			}
			// From here on every later request sees "9", so the landing and first-pageapp handling
			// below runs at most once per session.
			session.setAttribute(KEY_ATTRIBUTE_NEWSESSION_CHECK,"9");
			String requser=null;
			// Puts the signed-in user id on the log4j NDC stack so that log lines for this request
			// carry the user; the stack is cleared first so it holds a single entry.
			Object obju = session.getAttribute("bKBUser");
			if(obju instanceof BKBUser)
			{
				BKBUser bku = (BKBUser)obju;
				if (!Utils.isEmpty(bku.getUserid())) 
				{
					requser = bku.getUserid();
					
					if(NDC.getDepth()>0)
					{
						NDC.clear();
					}
					
					NDC.push(requser);
				}
			}
			
			//--** check remote address between page and request
			if (session != null ) 
			{
				// The request is recorded first, and the session data is then looked up by id; its
				// remote address is used by the address check further down.
				SessionManager.putRequest(hreq);
				sd=SessionManager.getSessionData(ssid);
				
			}
			if(sd==null)
			{
				sd = new SessionData();
			}
			
			
			
			//-- check previous error
			if(validateErrorSessionStatusAttribute(session))
			{
				//log requests outside the error pages
				if(!(hreq.getServletPath().startsWith("/viewe") ||hreq.getServletPath().startsWith("/timeout"))  )
				{
					// A nonzero VIEW_ERROR count from an earlier failed check only adds a warning
					// here; it does not block the request.
					logger.warn("FT : Previous Error 1.0 ssid :"+ssid+" "+hreq.getMethod()+" , "+hreq.getServletPath()+" ,cp :"+cp+" ,u :"+hreq.getRequestURL().toString()+" ,ui :"+hreq.getRequestURI()+" s :"+hreq.getRequestedSessionId()+" , id :"+hreq.isRequestedSessionIdFromCookie()+" /"+ hreq.isRequestedSessionIdFromURL()+" /"+hreq.isRequestedSessionIdValid());
				}
				
			}
			
			
			//** check header parameters
			boolean foundSQLINJECTHader = false;
			// Header names are collected for the debug log even when scanning is switched off.
			// Only the SQL check runs on headers, and the loop stops at the first hit, so the flag
			// is true only when it broke on a match.
			String header = "";
			Enumeration en = hreq.getHeaderNames();
			while (en.hasMoreElements()) 
			{
				String key = (String) en.nextElement();
				header += ", " + key;

				if (Constant.OWASP_HEADER_ISDISABLE)
					continue;
				
				if (Constant.OWASP_HEADER_SQLINJECT_ISDISABLE)
					continue;

				foundSQLINJECTHader = validateParamSQLINJECT(key,hreq.getHeader(key));
				if (foundSQLINJECTHader)
					break;
			}
			
			//** check parameters
			boolean foundXSS = false;
			boolean foundSQLINJECT = false;
			String param="";
			// Same pattern for parameters, but getParameter yields only the first value of a
			// repeated name. The XSS scan runs before the SQL scan for each key, and each flag
			// stays true only if the loop broke on it.
			en=hreq.getParameterNames();
			while(en.hasMoreElements())
			{
				String key=(String)en.nextElement();
				String pval = hreq.getParameter(key);
				param=param+" ,"+key;
				
				if (!Constant.OWASP_XSS_ISDISABLE) 
				{
					//** find Cross-Site Scripting (XSS)
					foundXSS =validateParamXSS(key, pval);
					if(foundXSS)
					{
						logger.error("FT : found XSS "+key);
						break;
					}
					
				}
				
				if (Constant.OWASP_SQLINJECT_ISDISABLE) 
				{
					continue;
				}
				//** find SQL Injection
				foundSQLINJECT = validateParamSQLINJECT(key, pval);
				if(foundSQLINJECT)
					break;
				
			}
			logger.debug("request 1.57.1 >> "+hreq.getMethod()+" , "+hreq.getServletPath()+" ,cp :"+cp+"\r\n ,url :"+hreq.getRequestURL().toString()+" ,uri :"+hreq.getRequestURI()+"\r\n ,reqssid :"+hreq.getRequestedSessionId()+" , ssidcook :"+hreq.isRequestedSessionIdFromCookie()+" /"+ hreq.isRequestedSessionIdFromURL()+" /"+hreq.isRequestedSessionIdValid()+"\r\n ,ss :"+ssid+" ,ck :"+ssck+" ,n :"+sessionisnew+"/"+session.isNew()+" ,ra : "+hreq.getRemoteAddr()+" ,la :"+hreq.getLocalAddr()+" ,sd :"+sd.getRemoteaddr()+" ,xss :"+foundXSS+ " ,sqlij :"+foundSQLINJECT+"/"+foundSQLINJECTHader+" ,ref :"+hreq.getHeader("referer")+" \r\n ,qp :"+hreq.getQueryString()+" \r\n ,hmap :"+header+" \r\n ,pmap :"+param+"\r\n ");
			
			
			// Pattern hits redirect to the message page without raising the VIEW_ERROR count,
			// unlike the token failures below.
			if(foundXSS||foundSQLINJECT||foundSQLINJECTHader)
			{
				//go error page
				goPage(request, response, cp + "/viewemsg.xhtml"); 
				return;
			}
			
			
			//** CSRF token checks
			if(!Constant.OWASP_CSRF_ISDISABLE)
			{
			if (hreq.getMethod().equals("GET") ) {
			// GET token checks skip "/viewe…" and "/timeout…" pages and any page listed in
			// skippage.
			if((!hreq.getServletPath().startsWith("/viewe")) && (!hreq.getServletPath().startsWith("/timeout"))&& (skippage.indexOf(reqpage)<= -1))
			{
					
					
					// The first GET of index.xhtml in a new session is answered with the
					// self-posting landing form and is not passed down the chain; the POST it
					// produces is checked further down.
					if (sessionisnew && (servlpath.equals("/index.xhtml") || servlpath.equals("/app/pageapp.xhtml"))) {
					//landing
						logger.debug("landing ");
						
						if (servlpath.equals("/index.xhtml")) {
							writeLandingPage(hreq, hres, "index.xhtml", ssid);
							return;
						}
						
						// A first pageapp request needs a non-empty referer and a requesttoken;
						// the token's session field is stored, not compared, and then the request
						// goes on.
						if (servlpath.equals("/app/pageapp.xhtml")) {
							
							String ref=hreq.getHeader("referer");
							String  rurl = hreq.getRequestURL().toString();
							if(Utils.isEmpty(ref))
							{
								logger.error("FT : invalid referer for app");
								addSessionStatusAttribute(session);
								//go error page
								goPage(request, response, cp+ "/viewemsg.xhtml");
								return;
							}
							
							//--application request from other
							String  reqtk = hreq.getParameter("requesttoken");
							if (reqtk == null) {
								logger.error("FT : invalid token 1");
								addSessionStatusAttribute(session);
								//go error page
								goPage(request, response, cp+ "/viewemsg.xhtml");
								return;
							}
							
							// A '+' in form-encoded input decodes to a space, so spaces are turned
							// back into '+' to restore the Base64 text; e.g. "ab c" becomes
							// "ab+c".
							reqtk = reqtk.replaceAll(" ","+");
							String dec=SecurityUtil.decryptFormBase64(reqtk);

							String[] artk = null;
							String ssidreq="";
							if (dec != null) {
								// Decrypted tokens are "#F#"-separated fields with the session
								// value at index 2; a null result or fewer than three fields
								// leaves ssidreq empty.
								artk = dec.split("#F#");
								if (artk.length >= 3) {
									ssidreq = artk[2];
								}
							}
							
							logger.info("set ss tk");
							session.setAttribute(KEY_SESSION_TOKEN_VALUE,ssidreq );
							chain.doFilter(request, response);
							return;
						}
					}
					
					//request token
					if (!sessionisnew ) 
					{
						
					
					// Once the session is no longer new, a GET without requesttoken is allowed
					// only for the page named in the session's "menupage" attribute or any path
					// ending in "menupage.xhtml"; e.g. mp "/app/menu.xhtml" admits
					// "/app/menu.xhtml".
					String  reqtk = hreq.getParameter("requesttoken");
					if (reqtk==null) {
						
						String mp=(String) session.getAttribute("menupage");
						if(mp==null)
						{
							logger.error("FT : token not found ");
							addSessionStatusAttribute(session);
							//go error page
							goPage(request, response, cp + "/viewemsg.xhtml");
							return;
						}else if(servlpath.endsWith(mp)||servlpath.endsWith("menupage.xhtml"))
						{
							logger.debug("MP :"+mp);
							
						}else
						{
							logger.error("FT : Invalid MP ");
							addSessionStatusAttribute(session);
							//go error page
							goPage(request, response, cp + "/viewemsg.xhtml");
							return;
						}
						
					} else {

						boolean valid = false;

						reqtk = reqtk.replaceAll(" ","+");//replace space
						
						String dec=SecurityUtil.decryptFormBase64(reqtk);

						String[] artk = null;
						if (dec == null) {
							logger.debug("** de :" + dec);
						} else {
							artk = dec.split("#F#");
							logger.debug("** de :" + dec + " , len ="
									+ artk.length);
							// E.g. decrypted "a#F#b#F#XYZ" gives artk[2] "XYZ", which is compared
							// with the stored pageapp value for pageapp and with the current
							// session id for every other page.
							if (artk.length >= 3) 
							{
								if(servlpath.equals("/app/pageapp.xhtml")) 
								{
									// A fourth field "N" lets a pageapp token with a new session
									// value replace the stored one instead of failing.
									String ssidreq=Utils.NVL(session.getAttribute(KEY_SESSION_TOKEN_VALUE));
									valid = ssidreq.equals(artk[2]);
									logger.debug("** check " + ssidreq + "/" + artk[2]);
									//-- check replace new ss tk 
									if((!valid)&&(artk.length>=4)&&"N".equals(artk[3]))
									{
										//--replace ss tk
										logger.info("replace ss tk");
										valid=true;
										session.setAttribute(KEY_SESSION_TOKEN_VALUE,artk[2]);
									}
								}else
								{
									valid = ssid.equals(artk[2]);
								}
							}
						}

						if (!valid) {
							logger.error("FT : invalid token 2");
							addSessionStatusAttribute(session);
							//go error page
							goPage(request, response, cp + "/viewemsg.xhtml");
							return;
						}

					}
					
					}
			}
			}
			
			
			// A POST to index.xhtml with at most one parameter counts as the landing post. Its
			// REQTOKEN must decrypt to exactly two fields with the session id second, which
			// matches the "<millis>#F#<ssid>" token that writeLandingPage builds. POSTs to other
			// pages get no token check here.
			if (hreq.getMethod().equals("POST")){
				//post first check token landing
				if(servlpath.equals("/index.xhtml"))
				{
					if(hreq.getParameterMap().size()<= 1)//landing post has max 1 parameter
					{
						//post landing
						String  reqtk = hreq.getParameter("REQTOKEN");
						boolean valid = false;
						String dec = null;
						if(!Utils.isEmpty(reqtk))
						{
							dec = SecurityUtil.decryptFormBase64(reqtk);
						}
						logger.debug("*** token :" +dec);
						if (dec != null) {
							String[] artk = dec.split("#F#");
							if (artk.length == 2) {
								valid = ssid.equals(artk[1]);
							}
						
						}
						if(!valid)
						{
							logger.error("FT : invalid lan token ");
							addSessionStatusAttribute(session);
							//go error page
							goPage(request, response, cp + "/viewemsg.xhtml");
							return;
						}
					}
					
					
				}
			}
			}
			
			//-- check VIEW STATE value
			
			boolean isok=false;
		 	// If a view state is sent, it must be exactly two colon-separated long values; e.g.
		 	// "12:-34" passes, while "12:ab" or "1:2:3" redirect. A request without one skips this
		 	// check.
		 	String vstate =  hreq.getParameter("javax.faces.ViewState"); 
			if(vstate!=null)
			{
				String[] vs=vstate.split(":");
				if(vs.length==2)
				{
					try
					{
					 	for(int i=0;i<2;i++)
					 	{
                          Long.parseLong(vs[i]);
					 	}
					 	isok=true;
					}catch(Exception ex)
					{}
				}
				if(!isok)
				{
					logger.error("FT : VS invalid "+hreq.getMethod()+" "+hreq.getServletPath()+"=="+vstate+" s :"+ssid);
					addSessionStatusAttribute(session);
					//go error page
					goPage(request, response, cp + "/viewemsg.xhtml");
					return;
				}
			}
		
			//--review invalid request address check
			if( (!hreq.getServletPath().endsWith("timeout.xhtml")) 
				&& (skippage.indexOf(reqpage)<= -1)
				&& (sd!=null)&&(!Utils.isEmpty(sd.getRemoteaddr()))
				&&(!sd.getRemoteaddr().equals(hreq.getRemoteAddr())))
			{
				// Reached when the remote address recorded in the session data is non-empty and
				// differs from this request's address; timeout.xhtml and skippage pages skip this
				// check. The redirect goes to gopage, not the message page.
				logger.error("FT : SESSION invalid request "+ssid+" , "+ sd.getRemoteaddr()+ " != "+hreq.getRemoteAddr() +" , p :"+hreq.getServletPath());
				
				//go error page
				addSessionStatusAttribute(session);
				goPage(request, response, cp + gopage);
				return;
			}
			
			//check logged-in user
			if ((!hreq.getServletPath().endsWith("pageapp.xhtml"))&& (skippage.indexOf(reqpage) <= -1)&&(!hreq.getServletPath().startsWith("/viewe")))
			{
				// User check for every page except pageapp, skippage pages and "/viewe…" pages. A
				// new session goes to gopage without raising the error count, while a missing user
				// object or an empty user id raises it.
				if (session == null) 
				{

					logger.debug("EJ : sesion null "+ cp + gopage);
					addSessionStatusAttribute(session);
					//go error page
					goPage(request, response, cp + gopage);
					return;

				} else 
				{
					// a new session has no signed-in user yet
					if (sessionisnew) 
					{
						logger.debug("EJ : new session "+ cp + gopage);
						goPage(request, response, cp + gopage);
						return;
						
					}
					
					//--- check user object
					Object obj = session.getAttribute("bKBUser");
					if (obj == null) {
						logger.debug("EJ : uo null "+ cp + gopage);
						addSessionStatusAttribute(session);
						//go error page
						goPage(request, response, cp + gopage);
						return;

					} else 
					{
						BKBUser bku = (BKBUser) obj;
						if (bku.getUserid() == null || bku.getUserid().equals("")) {
							logger.debug("EJ : u empty "+ cp + gopage);
							addSessionStatusAttribute(session);
							//go error page
							goPage(request, response, cp + gopage);
							return;

						}
						else
						{
							logger.debug("OK : "+bku.getUserid());
						}
						

					}
				}
			}
			// Every check above passed, so the page is handed to the rest of the chain.
			chain.doFilter(request, response);
			return;
			
		} else 
			if (hreq.getServletPath().startsWith("/javax.faces.resource")) 
			{
	        	//return resource file
				if (!Constant.OWASP_RESOURCE_ISDISABLE) {

					// Resource requests get only the header and parameter scans, and a session is
					// created if none exists; with resource checks disabled the request goes
					// straight down the chain.
					String[] reqpath = hreq.getServletPath().split("/");
					String reqpage = reqpath[reqpath.length - 1];

					String cp = hreq.getContextPath();
					HttpSession session = null;
					session = hreq.getSession(false);

					if (session == null) {
						session = hreq.getSession(true);
					}

					boolean sessionisnew = session.isNew();
					String ssid = session.getId();
					String servlpath = hreq.getServletPath();
					String ssck = "-";
					boolean foundSQLINJECTHader = false;
					String header = "";
					Enumeration en = hreq.getHeaderNames();
					while (en.hasMoreElements()) {
						String key = (String) en.nextElement();
						header += ", " + key;

						if (Constant.OWASP_HEADER_ISDISABLE)
							continue;

						if (Constant.OWASP_HEADER_SQLINJECT_ISDISABLE)
							continue;

						foundSQLINJECTHader = validateParamSQLINJECT(key,
								hreq.getHeader(key));
						if (foundSQLINJECTHader)
							break;
					}
		
					
					boolean foundXSS = false;
					boolean foundSQLINJECT = false;
					String param = "";
					en = hreq.getParameterNames();
					while (en.hasMoreElements()) {
						String key = (String) en.nextElement();
						String pval = hreq.getParameter(key);
						param += " ," + key;

						if (!Constant.OWASP_XSS_ISDISABLE) {
							//** find Cross-Site Scripting (XSS)
							foundXSS = validateParamXSS(key, pval);
							if (foundXSS) {
								logger.error("FT : found XSS " + key);
								break;
							}

						}

						// Same outcome as the page branch's "continue" form: the SQL scan runs
						// only when it is enabled.
						if (!Constant.OWASP_SQLINJECT_ISDISABLE) {
							// Find SQL Injection
							foundSQLINJECT = validateParamSQLINJECT(key, pval);
							if (foundSQLINJECT)
								break;

						}

					}
			
					// Details are logged only when a pattern matched; the redirect target is the
					// same message page.
					if(foundXSS||foundSQLINJECT||foundSQLINJECTHader)
					{
						logger.debug("resource 1.04 >> "+hreq.getMethod()+" , "+hreq.getServletPath()+" ,cp :"+cp+"\r\n ,url :"+hreq.getRequestURL().toString()+" ,uri :"+hreq.getRequestURI()+"\r\n ,reqssid :"+hreq.getRequestedSessionId()+" , ssidcook :"+hreq.isRequestedSessionIdFromCookie()+" /"+ hreq.isRequestedSessionIdFromURL()+" /"+hreq.isRequestedSessionIdValid()+"\r\n ,ss :"+ssid+" ,ck :"+ssck+" ,n :"+sessionisnew+" ,ra : "+hreq.getRemoteAddr()+" ,la :"+hreq.getLocalAddr()+" ,sd : - "+" ,xss :"+foundXSS+ " ,sqlij :"+foundSQLINJECT+"/"+foundSQLINJECTHader+" ,ref :"+hreq.getHeader("referer")+" \r\n ,qp :"+hreq.getQueryString()+" \r\n ,hmap :"+header+" \r\n ,pmap :"+param+"\r\n ");
						goPage(request, response, cp + "/viewemsg.xhtml");
						return;
					}
						
				}
				chain.doFilter(request, response);

		} else if (true) {
			//pass through by default
			chain.doFilter(request, response);

		}

	}
	
	

	
	@Override
	public void destroy() {
		
	}

	//------ core

	private static void goPage(ServletRequest request,
			ServletResponse response, String page) {
		// IOException from sendRedirect is logged and swallowed, so callers just return whether or
		// not the redirect was sent.
		HttpServletResponse hres = (HttpServletResponse) response;

		logger.debug(page);
		try {
			hres.sendRedirect(page);

		} catch (IOException ex) {
			logger.error(ex.getMessage(),ex);
		} 
	}
	
	private static boolean validateParamXSS(String key,String val)
	{
		boolean xss = false;
		String vall = val.toLowerCase();
		// Spaces and CRLF pairs are removed before matching, so "foo ( )" becomes "foo()" and
		// matches "()"; "<SCRIPT" matches because of the lowercasing. The other patterns are a
		// backslash before a quote and "<!".
		String vallsp = vall.replaceAll(" ","").replaceAll("\r\n","");
		
		if(vallsp.indexOf("<script")!= -1 
			||vallsp.indexOf("()")!= -1
			||vallsp.indexOf("\\'")!= -1
			||vallsp.indexOf("\\\"")!= -1
			||vallsp.indexOf("<!") != -1) 
		{
			xss = true;
		}
		
		return xss;
	}
	
	private static boolean validateParamSQLINJECT(String key,String val)
	{
		// Values that Utils.isEmpty rejects never match. Otherwise a keyword followed by a space
		// or "sleep(" matches, e.g. "Select * from t" contains "select ", and only then is the
		// "or" scan tried.
		if(Utils.isEmpty(val)) return false;
		
		boolean sqlinj = false;
		String vall = val.toLowerCase();
		int pos =-1;
		
		if ( ( pos=vall.indexOf("select ")) != -1
			|| (pos=vall.indexOf("update ")) != -1
			|| (pos=vall.indexOf("delete ")) != -1
			|| (pos=vall.indexOf("sleep(")) != -1) 
		{
			sqlinj = true;
			logger.error("FT : found SQL Injection k :"+key);

		}else
		{
			
			if( (pos =validateSQLINJECT_OR(vall) ) != -1) 
			{
				sqlinj = true;
				logger.error("FT : found SQL Injection o :"+key);
			}
		}
		return sqlinj;
	}
	 /**
	  * Returns the position of the first "or" that looks like a boolean operator, or -1. E.g. "'
	  * or 1=1" returns 2 because the nearest non-space character before it is a quote; "a or b=c"
	  * returns 2 because '=' sits 4 characters after the "or".
	  */
	 private static int validateSQLINJECT_OR(String text)
	 {
		 boolean isfound= false;
		 int pos=-1,sp=0,posl=-1,posc=-1;
		 while((pos=text.indexOf("or",sp))!=-1)
		 {
			 posl=pos;
			 // Searching resumes one character past the last hit, so overlapping occurrences such
			 // as the "or" in "oor" are still examined.
			 sp=pos+1;
			 
			 //check char first pos,pos+1
			 char c=0,cc=0;
			 // A zero char stands in for a missing neighbour at either end of the text;
			 // isAlphaChar treats it as a non-letter.
			 if(pos>0){
			 c=text.charAt(pos-1);}
			 if(pos+2<text.length())
			 {
				 cc=text.charAt(pos+2);
			 }
			 
			 // Skips "or" inside words or numbers such as "order", "color" or "x.or"; the text is
			 // already lowercase, so a-z covers all letters.
			 if(isAlphaChar(c)||isAlphaChar(cc))
				 continue;
			 
			 //--check last char or match ) or quote 
			 if(pos>0)
			 {
				 // Looks at the nearest non-space character before the "or": a quote, ')' or digit
				 // counts as a match. Only spaces are stripped.
				 String tt = text.substring(0,pos).replaceAll(" ","");
				 if(tt.length()>0)
				 {
					 char cp = tt.charAt(tt.length()-1);
					 if(cp=='"'||cp=='\''||cp==')'||(cp>='0'&&cp<='9'))
					 {
						 isfound=true;
						 break;
					 }
				 }
			 }
			 
			//--check next char or match ( or quote 
			 if(!isfound)
             {
				 String tt = text.substring(pos+2).replaceAll(" ","");
				 if(tt.length()>0)
				 {
					 char cp = tt.charAt(0);
					 // Looks at the nearest non-space character after the "or": a quote, '(',
					 // digit, '+' or '-' counts as a match.
					 if(cp=='"'||cp=='\''||cp=='('||(cp>='0'&&cp<='9')||cp=='+'||cp=='-')
					 {
						 isfound=true;
						 break;
					 }
				 }
				 
			 }
			 
			 //--no quote or last token if match comp
			 if(!isfound)
			 {
				 // Otherwise a comparison sign ('=', then '<', then '>') starting fewer than 30
				 // characters after the "or" counts as a match; e.g. "x or y = z" finds '=' at
				 // distance 6.
				 posc=text.indexOf('=',pos+2);
				 if(posc!=-1)
				 {
					 //check in range max 30 chars
					 if((posc-pos)<30)
					 {
						 isfound=true;
						 break;
					 }
				 }
			 }
			 
            //--no quote or last token if match comp
			 if(!isfound)
			 {
				 posc=text.indexOf('<',pos+2);//check less than comb
				 if(posc!=-1)
				 {
					 //check in range max 30 chars
					 if((posc-pos)<30)
					 {
						 isfound=true;
						 break;
					 }
				 }
			 }

			 if(isfound)
				continue;
			 
            //--no quote or last token if match comp
			 if(!isfound)
			 {
				 posc=text.indexOf('>',pos+2);//check greater than comb
				 if(posc!=-1)
				 {
					 //check in range max 30 chars
					 if((posc-pos)<30)
					 {
						 isfound=true;
						 break;
					 }
				 }
			 }
			
		 }
		 
         if(isfound)
         {
        	 return pos;
         }
        
		 return -1;
	 }
	/**
	 * Letters, digits and the dot count as word characters for the "or" boundary test.
	 */
	private static boolean isAlphaChar(char c) 
	{
		return (c=='.'||(c>='0'&&c<='9')||(c>='a'&&c<='z'));//a-z0-9 or dot
	}
	
	/**
	 * Raises the per-session VIEW_ERROR count by one, starting from Utils.toInt of the current
	 * value; validateErrorSessionStatusAttribute reads the count back.
	 */
	private void addSessionStatusAttribute(HttpSession session)
	{
		session.setAttribute("VIEW_ERROR",Utils.toInt(session.getAttribute("VIEW_ERROR"))+1);
	}
	
	/**
	 * True when the session exists and its VIEW_ERROR count is positive; a null session gives
	 * false.
	 */
	private boolean validateErrorSessionStatusAttribute(HttpSession session)
	{
		int errcnt=0;
		
		if(session!=null)
		{
			errcnt =Utils.toInt(session.getAttribute("VIEW_ERROR"));
		}
		
		if(errcnt>0)
		{
			return true;
		}
		return false;
	}
	
	 /**
	  * Writes a page whose script builds and submits a POST form to landingPage carrying a hidden
	  * REQTOKEN. A relative target such as "index.xhtml" resolves against the current URL, and a
	  * null target falls back to context path plus servlet path.
	  */
	 private static void writeLandingPage(HttpServletRequest request,HttpServletResponse response, String landingPage,String ssid)
                 throws IOException {

         if (landingPage == null) {
             StringBuilder sb = new StringBuilder();
             sb.append(request.getContextPath());
             sb.append(request.getServletPath());
             landingPage = sb.toString();
         }

         StringBuilder sb = new StringBuilder();
         sb.append("<html>\r\n");
         sb.append("<head>\r\n");
         sb.append("<title>Application</title>\r\n");
         sb.append("</head>\r\n");
         sb.append("<body>\r\n");
         sb.append("<script type=\"text/javascript\">\r\n");
         sb.append("var form = document.createElement(\"form\");\r\n");

         sb.append("form.setAttribute(\"method\", \"post\");\r\n");
         sb.append("form.setAttribute(\"action\", \"");
         sb.append(landingPage);
         sb.append("\");\r\n");

         // Two fields, "<millis>#F#<session id>", which is the shape the landing-POST check
         // requires (exactly two fields, id second).
         String token =Utils.getcurTimeInMillis()+"#F#"+ssid;

         sb.append("var hiddenField = document.createElement(\"input\");\r\n");
         sb.append("hiddenField.setAttribute(\"type\", \"hidden\");\r\n");
         sb.append("hiddenField.setAttribute(\"name\", \"");
         sb.append("REQTOKEN");
         sb.append("\");\r\n");
         sb.append("hiddenField.setAttribute(\"value\", \"");
         sb.append(SecurityUtil.encryptToBase64(token));
         sb.append("\");\r\n");
         sb.append("form.appendChild(hiddenField);\r\n");
         sb.append("document.body.appendChild(form);\r\n");
         sb.append("form.submit();\r\n");
         sb.append("</script>\r\n");
         sb.append("</body>\r\n");
         sb.append("</html>\r\n");

         String code = sb.toString();

         response.setContentType("text/html");
         // The length is the count of Java chars in the page, which equals the byte count only
         // while the page text is single-byte.
         response.setContentLength(code.length());
         OutputStream output = null;
         PrintWriter writer = null;

         try {
                 output = response.getOutputStream();
                 writer = new PrintWriter(output);
                 writer.write(code);
                 writer.flush();

         } finally 
         {
                 // Runs after both streams have been opened; closing the writer flushes and closes
                 // the underlying response stream.
                 writer.close();
                 output.close();
         }
 }
	 
	 
    private String getDomainName(String url)
    {
    	//["http:","//localhost:7158/app/pageapp.xhtml"]
    	  String[] arurl = url.split("://");
           // Without "://" the whole string is used, so "localhost:7158/app" also gives
           // "localhost:7158".
           String urlname = "";
           if (arurl.length == 1)
           {
                   urlname = arurl[0];
           }else
		   {
                  urlname = arurl[1];
           }
           
           //[localhost:7158 , app, pageapp.xhtml]
           String[] arpath = urlname.split("/");
           return arpath[0];
    }

	 
}
