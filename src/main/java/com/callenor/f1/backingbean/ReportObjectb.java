/*
 * Holds the settings and prompt values for one report form. Prompt values are kept in a string map
 * keyed by prompt number. setInit copies the entries "0" through promptcount into promptlist, so
 * promptcount must be set before init. setReporturlpathindex chooses the report URL from AppConfig
 * servlet-path keys. The rcpara helpers write paired field and value entries into the same prompt
 * map, either a SQL condition or a skip condition.
 */
package com.callenor.f1.backingbean;

import com.callenor.f1.AppConfig;
import com.callenor.f1.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportObjectb extends BBBaseImpl {

	public final static String PARA_SF = "sf";
	
	public final static String KEY_REPORT_SERVLET_PATH = "report_servlet_path";
	
	/**
	 * Created lazily by getReportprompt and replaced by reset. put writes to this field directly,
	 * so one of those must run first or put throws NullPointerException.
	 */
	private HashMap<String, String> reportprompt;
	private HashMap<String, String> reportfiles;
	private String reportfilereset;
	private String reportfile;
	private String reportpath;
	
	private String reporturl;
	private String reportdatasource;
	private String reporturlpathindex;
	private String init;
	
	private boolean valid;

	private String promptcount;
	private List<String> promptlist;	
	
	
	public HashMap<String, String> getReportprompt() {
		
		if(reportprompt == null) {
			reportprompt = new HashMap<String, String>();
		}
		
		return reportprompt;
	}

	public void setReportprompt(HashMap<String, String> reportprompt) {
		this.reportprompt = reportprompt;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getReportfile() {
		return reportfile;
	}

	public void setReportfile(String reportfile) {
		this.reportfile = reportfile;
	}

	public HashMap<String, String> getReportfiles() {
		if(reportfiles == null) {
			reportfiles = new HashMap<String, String>();
		}
		return reportfiles;
	}

	public void setReportfiles(HashMap<String, String> reportfiles) {
		this.reportfiles = reportfiles;
	}

	public String getReportpath() {
		return reportpath;
	}

	public void setReportpath(String reportpath) {
		this.reportpath = reportpath;
	}

	public String getReportfilereset() {
		return reportfilereset;
	}

	public void setReportfilereset(String reportfilereset) {
		this.reportfilereset = reportfilereset;
		// Any value, even null, replaces the file map with an empty one, so earlier entries are
		// dropped.
		reportfiles = new HashMap<String, String>();
		logger.debug("reset");
	}

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
		// initReport runs at once and parses promptcount, so the promptcount setter must run
		// before this one.
		initReport();
	}

	public String getPromptcount() {
		return promptcount;
	}

	public void setPromptcount(String promptcount) {
		this.promptcount = promptcount;
	}

	public List<String> getPromptlist() {
		return promptlist;
	}

	public void setPromptlist(List<String> promptlist) {
		this.promptlist = promptlist;
	}

	public String getReporturl() {
		return reporturl;
	}

	public void setReporturl(String reporturl) {
		logger.debug("set :"+reporturl);
		this.reporturl = reporturl;
	}

	public String getReportdatasource() {
		return reportdatasource;
	}

	public void setReportdatasource(String reportdatasource) {
		this.reportdatasource = reportdatasource;
	}

	public String getReporturlpathindex() {
		return reporturlpathindex;
	}
	
	public void setReporturlpathindex(String reporturlpathindex) {
		
		String urlpath = "";
		// Example: index "3" gives pindex 3 and reads key "report_servlet_path_3". An index of 1
		// or below uses the plain key.
		int pindex = Utils.toInt(reporturlpathindex);
		
		// index 2 and above select a numbered servlet path key
		if(pindex > 1) {
			urlpath = AppConfig.get(KEY_REPORT_SERVLET_PATH+"_"+String.valueOf(pindex));
		}else {
			urlpath = AppConfig.get(KEY_REPORT_SERVLET_PATH);
		}
		
		// An empty index keeps the current reporturl. It falls back to the plain servlet path
		// below only if reporturl is still empty.
		if(!Utils.isEmpty(reporturlpathindex)) {
			this.reporturl = urlpath ;
		}
		
		if(Utils.isEmpty(this.reporturl)) {
			this.reporturl = AppConfig.get(KEY_REPORT_SERVLET_PATH) ;
		}
		
		logger.debug("set :"+reporturlpathindex+" : "+pindex+" = "+urlpath+" >> "+this.reporturl);		
		
		this.reporturlpathindex = reporturlpathindex;
	}



	public void reset() {
		reportprompt = new HashMap<String, String>();
	}
	
	public void put(String key , String value) {
		reportprompt.put(key,value);
	}

	public void updateForm() {
		
		// Resolves the URL again from the stored index only when none is set yet. valid is set
		// either way.
		if(Utils.isEmpty(this.reporturl)) {
			setReporturlpathindex(this.reporturlpathindex);
		}
		
		valid = true;
	}

	
	private void initReport() {
		
		if(reportprompt == null) {
			reportprompt = new HashMap<String, String>();
		}
		
		promptlist = new ArrayList<String>();
		// Integer.valueOf throws NumberFormatException for a null or non-numeric promptcount.
		int pcnt = Integer.valueOf(promptcount);
		// The bound is inclusive: promptcount "2" adds three entries for keys "0", "1" and "2". A
		// missing key adds null, so each list position matches its prompt number.
		for(int i = 0; i <= pcnt ; i++) {

			String pv = reportprompt.get(String.valueOf(i));
			
			promptlist.add( pv );
			
		}
	}	

	
	public void rcpara3(String ao_field1
			,String ao_field2
			,String av_data
			,String chkvalue
			,String sqlfield
			,String fnotand) {
		// av_data must not be null. When av_data differs from chkvalue, field1 gets the SQL
		// condition and field2 gets the data. When they are equal, both fields get the skip pair.
		if(!av_data.equals(chkvalue)) {
			rcpara(ao_field1, sqlfield);
			rcparavalue(ao_field2, av_data);
		}else{
			rcparask(ao_field1, fnotand);
			rcparavaluesk(ao_field2);
		}
	}

	public void rcpara(String ao_field , String sqlfield) {
		put(ao_field, "*/ "+sqlfield +" /*");
	}
	
	public void rcparavalue(String ao_field , String ivalue) {
		put(ao_field, ivalue);
	}
	
	// skip condition: "1= /*" paired with value "1" from rcparavaluesk
	public void rcparask(String ao_field , String fnotand) {
		put(ao_field, "*/ "+(((fnotand!=null)&&fnotand.equals("Y"))?"":" and ")+" 1= /*");
	}
	
	public void rcparavaluesk(String ao_field) {
		put(ao_field, "1");
	}
	
	
	
}
