package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.log.LOG;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
*  The following class is the ancestor class for the Archive data
*  server.   Associated routines have been created to process the
*  structure of the queries
*/

public abstract class ArchiveSimpleQuery extends ArchiveProcessor  {

   static String FOLDER = null;
   static String ROLE = null;

   /**
    * Field name to ArchFieldInfo; only fields listed here are passed on to the archive.
    */
   protected Hashtable FieldInfoMap = new Hashtable() ;

                  /**
                  *  ths function is called by the constructs for the extended routines..
                  * once the data is populated in the hashtable of the class -
                  * see the ArchFieldInfo.java routine for more details
                  **/
	abstract public void AddtoLookupMap();

                /**
                 *
                 * check if the string value is avaialble in the hash table or not.
                 **/
		private boolean LookupMap(String strFieldName)
		{
			return (FieldInfoMap.containsKey(strFieldName));
		}


                /**
                 * the routine pre - processes the Data which has come in the
                 * Data access request. it returns a hashtable with the keys
                 * of the parameters...
                 **/
		protected Hashtable ProcessDataRequest(DataAccessRequest therequest) throws DataServiceException
		{
			// Runs on every request and the map is never cleared, so earlier entries stay unless
			// put again under the same key.
			AddtoLookupMap();
			Hashtable thereturn = new Hashtable();

			Map[] THErequest = therequest.getParameters();
			int iTHErequestIndex = 0;
			// Only the first parameter map is read; further batches in the request are ignored.
			Set therequestSet = THErequest[iTHErequestIndex].keySet();

			Iterator therequestIterator = therequestSet.iterator();

			while(therequestIterator.hasNext())
			{
        //obtain the key parameters in the hash table
				String FieldName = (String)therequestIterator.next();

        // is it present in the hashtbale or not?
                                if (LookupMap(FieldName))
				{

          // obtain the max greater or eqaul number of the values
         int ioperandcount = ((ArchFieldInfo)FieldInfoMap.get(FieldName)).getOperands();
					String[] FieldValue =null;


         // if its a sting then only one value need be passed, else create a array as per
         // indicated by the ioperandcount and then populate it.
					FieldValue = new String[ioperandcount];
					// A String fills slot 0; a String[] replaces the array whole, so its length
					// can differ from the operand count. Any other type leaves slot 0 null.
					if (THErequest[iTHErequestIndex].get(FieldName) instanceof String)
					{
						FieldValue[0]=(String)THErequest[iTHErequestIndex].get(FieldName)	;
					}
					else if(THErequest[iTHErequestIndex].get(FieldName) instanceof String[])
					{
						FieldValue=(String[])THErequest[iTHErequestIndex].get(FieldName)	;
					}

          // on the basis the operators for the arguements, create a similar array.
          String[] FieldSearch = new String[ioperandcount+2];
          // An empty String[] throws ArrayIndexOutOfBoundsException here. Layout is value,
          // operator, type, then further values; for "between" with {"x","y"} this gives
          // {"x","between","string","y"}.
          FieldSearch[0] = FieldValue[0];
          FieldSearch[1] = ((ArchFieldInfo)FieldInfoMap.get(FieldName)).getOperator();
          FieldSearch[2] = ((ArchFieldInfo)FieldInfoMap.get(FieldName)).getDataType();

          // populate the array on the basis of the op-count
		for (int i = 1; i < ioperandcount; i++)
					{
						// Each operand past the first must be present and non-null; values beyond
						// the operand count are dropped.
						if (i >= FieldValue.length || FieldValue[i]==null)
						{
							LOG.ERROR(super.theconfigfile, "Number of operands do not match number specified in "+this.getClass().toString() );
							throw new InvalidParameterException("Number of operands do not match number specified in "+this.getClass().toString() );
						}
						FieldSearch[i+2] = FieldValue[i];
					}

					thereturn.put(FieldName, FieldSearch );
				}
				else
				{
					// Unknown fields are skipped with a warning rather than failing the request.
					LOG.WARNING(super.theconfigfile, FieldName+" Field specified Not in Datamap" );
				}

		// get the next key value from the return.
        }
              // return the hash redordinate
		return (thereturn);
		}

}
