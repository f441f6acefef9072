/*
 * Reads LDAP connection settings (context factory, host URL, referral, authentication scheme,
 * principal and password) from the datasource scope of a named XML configuration, opens a JNDI
 * InitialDirContext with them, and then adds or removes entries and attribute values through it.
 * The constructor loads the configuration, one of the connect methods sets ctx, the directory
 * operations use ctx, and releaseConnection closes it. Every getter reads under the shared
 * sPattern path, which connect(String) replaces for the rest of the object's life. Failures are
 * logged and raised as LDAPServiceException through processException.
 */
package com.fs.is.ids;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.ids.exceptions.LDAPServiceException;
import com.fs.is.log.LOG;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.ModificationItem;

/**
 * Wraps a JNDI directory context whose connection settings are read
 * from the datasource section of an XML configuration file.
 */
public class LDAPDirectoryService
{
	/**
	 * JNDI environment that the connect methods write into; the same map is reused, so a later
	 * connect overwrites the keys set by an earlier one.
	 */
	private Properties props = null;
	private InitialDirContext ctx = null;
	/**
	 * Scope passed as the first argument to every getAttribute lookup.
	 */
	static final String sScope = "section/datasource";
	/**
	 * Element path under the scope whose attributes hold the settings; connect(String) replaces it
	 * with DBProperties/<type>.
	 */
	private String sPattern = "DBProperties/LDAP";
	/**
	 * Stays null after the no-argument constructor, so every getter then fails with
	 * LDAPServiceException and none of the connect methods can succeed.
	 */
	private XMLConfiguration xmlConfig = null;


/* =================================================================== */
    public LDAPDirectoryService(){}

/* =================================================================== */
    public LDAPDirectoryService(String sConfigName) throws LDAPServiceException
    {
        try
        {
        	props = new Properties();

            // processException always throws, so a missing name ends the constructor; that
            // exception is itself caught by the Throwable handler below and wrapped a second time.
            if (sConfigName == null || sConfigName.length() == 0)
            {
                processException(":LDAPDirectoryService - Config file name was not supplied in the constructor");               
            }

            // A configuration that is not an XMLConfiguration raises ClassCastException, which
            // also becomes LDAPServiceException.
            xmlConfig = (XMLConfiguration) ConfigurationFactory.getConfiguration(sConfigName);

        }
        catch(Throwable thex)
        {
        	processException(":LDAPDirectoryService " + thex);
        }
    }
/* =================================================================== */

    public void addAttribute(String sAttribName, String sAttribValue, String sCN)
                                                    throws LDAPServiceException, AttributeInUseException 
    {
        try 
        {
        	// Because processException throws, nothing below runs without a connection; the
        	// LDAPServiceException passes through the handler further down unchanged.
        	if (ctx == null)
        	{
                processException(":addAttribute - Context is null");
        	}

            ModificationItem [] mods = new ModificationItem[1];
       
            // ADD_ATTRIBUTE adds this value to the attribute on the entry sCN, named relative to
            // the base of the connected context.
            mods[0]= new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(sAttribName,sAttribValue));
            ctx.modifyAttributes(sCN, mods); 
        }
        catch(AttributeInUseException aiux)
        {
        	// Rethrown as its own type so callers can tell an already present value apart from
        	// other failures, which are wrapped.
        	LOG.DEBUG("sullogon.xml",getClass().getName() + ": caught AttributeInUseException, throwing..." );
        	throw aiux;
        }
        catch(LDAPServiceException ldapex)
        {
        	throw ldapex;
        }
        catch(Throwable  thEx) 
        {
        	processException(":addAttribute " + thEx);
        }
    }
 /* =================================================================== */
    public void addPerson(String userid, BasicAttributes basicattributes)
                throws LDAPServiceException, NameAlreadyBoundException, InvalidAttributeValueException
    {
		try 
		{
			if (ctx == null)
			{
                processException(":addPerson - Context is null");
			}

			// The name is relative to the context's base, so userid abc creates the entry uid=abc
			// directly under the search base from the host URL.
			String sUid = "uid=" + userid;
			ctx.createSubcontext(sUid, basicattributes);
		}         
        catch(LDAPServiceException ldapex)
        {
            throw ldapex;
        }  
		catch(NameAlreadyBoundException nameex)
		{
			// A duplicate uid is logged and rethrown unchanged so callers can catch it separately.
			String sErr = getClass().getName() + ":addPerson This User Id already exists: " + nameex;
			LOG.ERROR("infrastructure.xml", sErr);
			throw nameex;
		}
		catch(InvalidAttributeValueException inEx)
		{
			// Logged with the same text as the duplicate-id case, but rethrown as
			// InvalidAttributeValueException.
			String sErr = getClass().getName() + ":addPerson This User Id already exists: " + inEx;
			LOG.ERROR("infrastructure.xml", sErr);
			throw inEx;
		}
		catch(Throwable thEx)
		{
			processException(":addPerson " + thEx);
		}
		

	}
/* =================================================================== */
    public void connect () throws LDAPServiceException
    {
        try
        {
            // Each required getter throws if its value is missing or blank; principal and
            // credentials are not checked, and a null password makes props.put throw
            // NullPointerException, which the handler below turns into LDAPServiceException.
            String sContext = getContext();
            String sHostURL = getHostURL();
            String sReferral = getReferral();
            String sAuth = getAuthorization();
            String sAdminID = getPrincipal();
            String sAdminPwd = getCredentials();
            int index = 0;

            String sServer = null;
            String sSearchBase = null;

            props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
            props.put(Context.PROVIDER_URL, sHostURL);

            // getHostURL
            // HostURL will be formated as ldap://server-name<:389>/ou=<>,o=<>,c=<>

            index = sHostURL.lastIndexOf("/");
            if (index <= 0)
            {
                processException(":connect Incorrect Host URL:" + sHostURL);
            }
            else
            {
                sServer = sHostURL.substring(0, index);
                sSearchBase = sHostURL.substring(index + 1);
            }

            // Get the proper Referral
            props.put(Context.REFERRAL, sReferral);

            // Authentication State
            props.put(Context.SECURITY_AUTHENTICATION, sAuth);

            // Get the Administrator's user id
            // Administrator user id must be in the form
            // uid=<userid>,ou=<>,o=<>,c=<>

            props.put(Context.SECURITY_PRINCIPAL, "uid=" + sAdminID + "," + sSearchBase);


            // Get the administrator's password
            props.put(Context.SECURITY_CREDENTIALS, sAdminPwd);

            // Binding happens here; assigning ctx replaces any context from an earlier connect
            // without closing it.
            ctx = new InitialDirContext(props);   
        } 

        catch(Throwable  thEx) 
        {
			// Every failure, including an LDAPServiceException from a getter, is wrapped again
			// under the connectAsAdmin label.
			processException(":connectAsAdmin " + thEx);
		}

    }
/* =================================================================== */
    public void connect (String sConnectionType) throws LDAPServiceException
    {
        try
        {
         	// The new path persists, so later connect() calls and getters also read
         	// DBProperties/<type>; passing LDAP reproduces the default path.
         	sPattern = "DBProperties/" + sConnectionType;
        	
            String sContext = getContext();
            String sHostURL = getHostURL();
            String sReferral = getReferral();
            String sAuth = getAuthorization();
            String sAdminID = getPrincipal();
            String sAdminPwd = getCredentials();
            int index = 0;

            String sServer = null;
            String sSearchBase = null;

            props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
            props.put(Context.PROVIDER_URL, sHostURL);

            // getHostURL
            // HostURL will be formated as ldap://server-name<:389>/ou=<>,o=<>,c=<>

            index = sHostURL.lastIndexOf("/");
            if (index <= 0)
            {
                processException(":connect Incorrect Host URL:" + sHostURL);
            }
            else
            {
                sServer = sHostURL.substring(0, index);
                sSearchBase = sHostURL.substring(index + 1);
            }

            // Get the proper Referral
            props.put(Context.REFERRAL, sReferral);

            // Authentication State
            props.put(Context.SECURITY_AUTHENTICATION, sAuth);

            // Get the Administrator's user id
            // Administrator user id must be in the form
            // uid=<userid>,ou=<>,o=<>,c=<>

            props.put(Context.SECURITY_PRINCIPAL, "uid=" + sAdminID + "," + sSearchBase);


            // Get the administrator's password
            props.put(Context.SECURITY_CREDENTIALS, sAdminPwd);

            // Apart from the path, the steps match connect(): same URL split, same
            // uid=<principal>,<search base> bind name.
            ctx = new InitialDirContext(props);   
        } 

        catch(Throwable  thEx) 
        {
			processException(":connectAsAdmin " + thEx);
		}

    }

    /* =================================================================== */
    public void connectForDelete () throws LDAPServiceException
    {
        try
        {
            String sContext = getContext();
            String sHostURL = getHostURL();
            String sReferral = getReferral();
            String sAuth = getAuthorization();
            // The delete connection binds with delprincipal and delcredentials instead of
            // principal and credentials.
            String sAdminID = getDeletePrincipal();
            String sAdminPwd = getDeleteCredentials();
            // The base comes from the delbase attribute instead of the URL; it is unchecked, so a
            // missing value yields the bind name uid=<id>,null.
            String sSearchBase = getDeleteBase();

            int index = 0;

            String sServer = null;

            props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
            props.put(Context.PROVIDER_URL, sHostURL);

            // getHostURL
            // HostURL will be formated as ldap://server-name<:389>/ou=<>,o=<>,c=<>

            index = sHostURL.lastIndexOf("/");
            // The URL is still required to contain a slash after position 0, though only the part
            // before it is taken.
            if (index <= 0)
            {
                processException(":connect Incorrect Host URL:" + sHostURL);
            }
            else
            {
                sServer = sHostURL.substring(0, index);
            }

            // Get the proper Referral
            props.put(Context.REFERRAL, sReferral);

            // Authentication State
            props.put(Context.SECURITY_AUTHENTICATION, sAuth);

            // Get the Administrator's user id
            // Administrator user id must be in the form
            // uid=<userid>,ou=<>,o=<>,c=<>

            props.put(Context.SECURITY_PRINCIPAL, "uid=" + sAdminID + "," + sSearchBase);

            // Get the administrator's password
            props.put(Context.SECURITY_CREDENTIALS, sAdminPwd);

            ctx = new InitialDirContext(props);   
        } 

        catch(Throwable  thEx) 
        {
			processException(":connectAsAdmin " + thEx);
		}

    }

/* =================================================================== */
    public String getAuthorization() throws LDAPServiceException
    {
		String sAuth = null;
		
		try 
		{
			// A null value or one that is blank after trimming is treated as missing and throws.
			sAuth = xmlConfig.getAttribute(sScope, sPattern, "authentication");
			if(sAuth == null)
			{
				processException(":getAuthorization - authentication scheme was not supplied in the configuration file");
			}
			else
			{
				sAuth = sAuth.trim();
				if (sAuth.length() == 0) 
				{
                    processException(":getAuthorization - authentication scheme was not supplied in the configuration file");					
				}
			}
		}
		catch (LDAPServiceException ex) 
		{
			// Passed through so the message from processException is not wrapped a second time.
			throw ex;
		}		
		catch (Throwable thEx) 
		{
            processException(":getAuthorization " + thEx);
		}
  
		return sAuth;
    } //getAuthorization()
/* =================================================================== */
    public String getContext() throws LDAPServiceException
    {
		String sContext = null;
		
		try 
		{
			// The value is used as the INITIAL_CONTEXT_FACTORY class name, for example
			// com.sun.jndi.ldap.LdapCtxFactory for the JDK LDAP provider.
			sContext = xmlConfig.getAttribute(sScope, sPattern, "context");
			if(sContext == null)
			{
                processException(":getContext - Context name was not supplied in the configuration file");
			}
			else
			{
				sContext = sContext.trim();
				if (sContext.length() == 0) 
				{
                    processException(":getContext - Context name was not supplied in the configuration file");
				}
			}
		}
		catch (LDAPServiceException ex) 
		{
			throw ex;
		}		
		catch (Throwable thEx) 
		{
            processException(":getContext " + thEx);
		}
  
		return sContext;
    } //getContext()

/* =================================================================== */
    public String getCredentials() throws LDAPServiceException
    {
        String sAdminPwd = null;
    
        try
        {
        	// Unlike the required settings, this value is neither checked for null nor trimmed.
        	sAdminPwd = xmlConfig.getAttribute(sScope, sPattern , "credentials");

        }
        catch(Throwable  thEx)
        {
			processException(":getCredentials " + thEx);
        }
       
        return sAdminPwd; 
    }

/* =================================================================== */
    public String getDeleteBase() throws LDAPServiceException
    {
        String sDelBase = null;
    
        try
        {
        	// Unchecked and untrimmed; only connectForDelete uses it.
        	sDelBase = xmlConfig.getAttribute(sScope, sPattern , "delbase");

        }
        catch(Throwable  thEx)
        {
			processException(":getDeleteBase " + thEx);
        }
       
        return sDelBase; 
    }

/* =================================================================== */
    public String getDeleteCredentials() throws LDAPServiceException
    {
        String sAdminPwd = null;
    
        try
        {
        	// Unchecked; a failure is logged under the getCredentials label.
        	sAdminPwd = xmlConfig.getAttribute(sScope, sPattern , "delcredentials");

        }
        catch(Throwable  thEx)
        {
			processException(":getCredentials " + thEx);
        }
       
        return sAdminPwd; 
    }

/* =================================================================== */
    public String getDeletePrincipal() throws LDAPServiceException
    {
        String sAdminID = null;
    
        try
        {
        	// Unchecked; a failure is logged under the getPrincipal label.
        	sAdminID = xmlConfig.getAttribute(sScope, sPattern , "delprincipal");

        }
        catch(Throwable  thEx)
        {
			processException(":getPrincipal " +thEx);
        }
       
        return sAdminID; 
    }


/* =================================================================== */
    public String getHostURL() throws LDAPServiceException
    {
		String sHostURL = null;
		
		try 
		{
		    sHostURL = xmlConfig.getAttribute(sScope, sPattern, "hosturl");
			if(sHostURL == null)
			{
                processException(":getHostURL - HostURL name was not supplied in the configuration file");
			}
			else
			{
				// Trimmed so trailing spaces cannot end up in the search base that connect derives
				// from the last slash.
				sHostURL = sHostURL.trim();
				if (sHostURL.length() == 0) 
				{
                    processException(":getHostURL - HostURL name was not supplied in the configuration file");
				}
			}
		}
		catch (LDAPServiceException ex) 
		{
			throw ex;
		}		
		catch (Throwable thEx) 
		{
            processException(":getHostURL " + thEx);
		}
  
		return sHostURL;
    
    }

/* =================================================================== */
    public InitialDirContext getInitialDirContext()
    {
    	// Null until a connect method succeeds, and still returned after releaseConnection because
    	// ctx is not reset.
    	return ctx;
    }

/* =================================================================== */
    public String getPrincipal() throws LDAPServiceException
    {
        String sAdminID = null;
    
        try
        {
           // Returned untrimmed; connect places it after uid= as given.
           sAdminID = xmlConfig.getAttribute(sScope, sPattern , "principal");

        }
        catch(Throwable  thEx)
        {
			processException(":getPrincipal " + thEx);
        }
       
        return sAdminID; 
    }

/* =================================================================== */
    public Properties getProperties()
    {
    	// Returns the live map, so changes made by the caller affect the next connect.
    	return props;
    }

/* =================================================================== */
    public String getReferral() throws LDAPServiceException
    {
		String sReferral = null;
		
		try 
		{
			// Used as the JNDI java.naming.referral setting, whose standard values are follow,
			// ignore and throw.
			sReferral = xmlConfig.getAttribute(sScope, sPattern, "referral");
			if(sReferral == null)
			{
                processException(":getReferral - referral was not supplied in the configuration file");
			}
			else
			{
				sReferral = sReferral.trim();
				if (sReferral.length() == 0) 
				{
                    processException(":getReferral - referral was not supplied in the configuration file");
				}
			}
		}
		catch (LDAPServiceException ex) 
		{
			throw ex;
		}		
		catch (Throwable thEx) 
		{
            processException(":getReferral " + thEx);
		}
  
		return sReferral;
    } //getReferral()

/* =================================================================== */
    private void processException(String sReason) throws LDAPServiceException
    {
    	// Reasons start with a colon, so messages read ClassName:method ...; the method always
    	// throws, which is what lets callers rely on code after a failed check not running.
    	String sErr = getClass().getName() + sReason;
    	LOG.ERROR("infrastructure.xml", sErr);
		throw new LDAPServiceException(sErr);
    }

/* =================================================================== */
    public void releaseConnection() throws LDAPServiceException
    {
          try 
          {
          	// Does nothing when no connection was made; ctx keeps the closed context afterwards.
          	if (ctx != null) ctx.close();
          } 
          catch(Throwable  thex) 
          {
          	processException(":releaseConnection " + thex);
          }
    }
/* =================================================================== */
    public void removeAttribute(String sAttribName, String sAttribValue, String sCN)
                                                        throws LDAPServiceException 
    {
        try 
        {
        	// processException throws, so modifyAttributes is never reached with a null context.
        	if (ctx == null)
        	{
                processException(":removeAttribute - Context is null");
        	}

            ModificationItem [] mods = new ModificationItem[1];
       
            // The attribute carries a value, so only that value is removed from the entry, not the
            // whole attribute.
            mods[0]= new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(sAttribName,sAttribValue));
            ctx.modifyAttributes(sCN, mods); 
        }
        
        catch(LDAPServiceException ldapex)
        {
        	throw ldapex;
        }  

        catch(Throwable  thEx) 
        {
        	// Failures here are logged under the addAttribute label.
        	processException(":addAttribute " + thEx);
        }
                
    }
/* =================================================================== */
    public void removePerson(String userid) throws LDAPServiceException
    {
        try
        {
            if (ctx == null)
            {
                processException(":removePerson - Context is null");
            }
        
            String sUid = "uid=" + userid;

            // Deletes uid=<userid> relative to the context base, the same naming addPerson uses.
            ctx.destroySubcontext(sUid);                                     
        }
        catch(LDAPServiceException ldapex)
        {
            throw ldapex;
        } 
        catch (Throwable thEx) 
        {
        	processException(":removePerson failed" + thEx);
        }
        
    }


/* =================================================================== */
    public void setProperties(Properties inProps)
    {
    	// Replaces the map that connect writes into; passing null makes the next connect fail with
    	// LDAPServiceException.
    	props = inProps;
    }
/* =================================================================== */
    public void updateAttributes(String sCN, String [][] sAttribNameValuePairs) throws LDAPServiceException,
                                                                                                        NameNotFoundException
    {
    	String sAttribName = "";  String sAttribValue = "";
    	try 
    	{
    	    // A null array gives a NullPointerException that is wrapped as LDAPServiceException;
    	    // an empty array sends zero modifications.
    	    int iNoOfChanges = sAttribNameValuePairs.length; 
    		ModificationItem [] mods = new ModificationItem[iNoOfChanges];
                        
    		for(int index = 0; index < iNoOfChanges; index++)
    		{
				// Each row holds a name at index 0 and a value at index 1, so
				// {{"cn","Admin"},{"title","Lead"}} gives two REPLACE_ATTRIBUTE items.
				sAttribName = sAttribNameValuePairs[index][0];
				sAttribValue = sAttribNameValuePairs[index][1];
				mods[index] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(sAttribName,sAttribValue));     			
    		}
    		// All replacements go in one modifyAttributes call; ctx is not checked first, so a
    		// missing connection becomes LDAPServiceException through the NullPointerException
    		// handler.
    		ctx.modifyAttributes(sCN, mods);      
    	}
    	catch(NameNotFoundException nameEx)
        {
			// A missing entry is logged and rethrown as NameNotFoundException so callers can
			// handle it apart from other errors.
			String sErr = getClass().getName() + nameEx;
			LOG.ERROR("infrastructure.xml", sErr);
			throw nameEx;
        }
    	catch (Throwable thEx) 
    	{
            processException(":updateAttributes " + thEx);
		}
    }

}
