/*
 * Keeps a static registry of persistence units, filled by addPU or by addPUfromConfig from
 * AppConfig keys, and hands out entity managers for them. Units are found by name in one map and
 * by position in a list, where index 0 and 1 both mean the first position and index n means
 * position n-1. getEM builds one EntityManagerFactory per unit name on first use, passing only the
 * non-empty configured values as JPA properties, and caches it until closeEMF closes the
 * factories. getEMConnection pulls a JDBC connection out of an EclipseLink-backed EntityManager,
 * and two static counters record the EM opens and closes that callers report.
 */
package com.callenor.f1.business;

import com.callenor.f1.AppConfig;
import com.callenor.f1.util.SecurityUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Session;

public final class BusinessUtils
{
        protected static Logger logger = Logger.getLogger(BusinessUtils.class);        

        /**
         * Key bases read by addPUfromConfig; units above index 1 add a suffix, e.g.
         * persistence_unit_name_2.
         */
        public static final String KEY_PERSISTENCE_UNIT_NAME                    = "persistence_unit_name"; 
        public static final String KEY_PERSISTENCE_UNIT_TRANSACTION_TYPE        = "persistence_unit_transaction_type"; 
        public static final String KEY_PERSISTENCE_UNIT_JTA_DATA_SOURCE         = "persistence_unit_jta_data_source"; 
        public static final String KEY_PERSISTENCE_UNIT_NON_JTA_DATA_SOURCE     = "persistence_unit_non_jta_data_source"; 
        public static final String KEY_PERSISTENCE_UNIT_JDBC_USER               = "persistence_unit_jdbc_user"; 
        public static final String KEY_PERSISTENCE_UNIT_JDBC_PASSWORD           = "persistence_unit_jdbc_password"; 
        /**
         * One factory per unit name, created lazily by getEM; closeEMF keeps the keys but sets
         * each value to null, so the next getEM for that name builds a new factory.
         */
        private static HashMap<String, EntityManagerFactory> hmemf = new HashMap<>();
        /**
         * Unit settings by name; adding a name again replaces its settings, while the name list
         * then holds it twice.
         */
        private static HashMap<String,PersistenceUnit> hmpu = new HashMap<>();
        /**
         * Unit names by position, read by getPUName and getPUInternalIndex; the order comes from
         * the index given to addPU.
         */
        private static ArrayList<String> pulist = new ArrayList<>();
        /**
         * Bumped by JTABusinessImpl.process as it opens and closes EMs and printed in its log
         * line; nothing here resets them.
         */
        private static long emopen = 0, emclose = 0;
        public static void countopenem(){ emopen++; }
        public static void countcloseem(){ emclose++; }
        public static long getEmopen() { return emopen; }
        public static long getEmclose() { return emclose; }

        
    /**
     * Index 0 and 1 both insert at position 0 and index n at n-1, pushing later names back; n-1
     * must not exceed the list size or ArrayList.add throws IndexOutOfBoundsException. E.g.
     * indexes 1, 2, 3 in that order give [a, b, c]; adding d with index 1 later gives [d, a, b,
     * c].
     */
    public static void addPU(int index, String name, String transaction_type, String jta_data_source, String non_jta_data_source, String jdbc_user, String jdbc_password){
        PersistenceUnit pui = new PersistenceUnit();
        pui.setIndex(index);
        pui.setName(name);
        pui.setTransaction_type(transaction_type);
        pui.setJta_data_source(jta_data_source);
        pui.setNon_jta_data_source(non_jta_data_source);
        pui.setJdbc_user(jdbc_user);
        pui.setJdbc_password(jdbc_password);
        
        hmpu.put(name, pui);
        pulist.add( (index==0)? 0 : index-1 ,name); //ensure index is true index (not first 0 1 case)          
        
        logger.debug("pu size "+hmpu.size()+" : "+pulist);
    }

    /**
     * Returns the input unchanged unless it starts with enc:; then the rest is decrypted from
     * Base64 by SecurityUtil, and when that yields at least two #F#-separated fields the second is
     * returned. A null decryption result or a single field also returns the input as given, prefix
     * included.
     */
    private static String extractEncText(String intext) { 
        String out = intext;
        if( intext.startsWith("enc:") ){
            String txt = intext.substring(4);
            String txto = SecurityUtil.decryptFormBase64(txt);
            if( txto != null ){
                String[] artxt = txto.split("#F#");
                if( artxt.length >= 2 ){
                    out = artxt[1];
                }
            }
        }
        return out;
    }
        
        
    /**
     * Index 0 or 1 reads the bare keys and any other index appends _index, so index 2 reads
     * persistence_unit_name_2; the values go straight to addPU with the same index.
     */
    public static void addPUfromConfig(int index){
        String suff = "_"+String.valueOf(index);
        if( index <= 1 ) suff = "";
        addPU(index
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_NAME+suff)
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_TRANSACTION_TYPE+suff)
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_JTA_DATA_SOURCE+suff)
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_NON_JTA_DATA_SOURCE+suff)
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_JDBC_USER+suff)
                    ,AppConfig.get(KEY_PERSISTENCE_UNIT_JDBC_PASSWORD+suff)
                );
    }
        
    /**
     * Every string starts as "", so getEM's equals("") checks treat unset values as absent.
     */
    public static class PersistenceUnit{
        private int index=0;
        private String name = "";
        private String transaction_type = "";
        private String jta_data_source = "";  
        private String non_jta_data_source = "";  
        private String jdbc_user = "";  
        private String jdbc_password = "";  
        private String jdbc_user_paintext = "";
        private String jdbc_password_paintext = "";

        public int getIndex() { return index; } 
        public void setIndex(int index) { this.index = index; } 
        public String getName() { return name; } 
        public void setName(String name) { this.name = name; } 
        public String getTransaction_type() { return transaction_type; } 
        public void setTransaction_type(String transaction_type) { this.transaction_type = transaction_type; } 
        public String getJta_data_source() { return jta_data_source; } 
        public void setJta_data_source(String jta_data_source) { this.jta_data_source = jta_data_source; } 
        public String getNon_jta_data_source() { return non_jta_data_source; } 
        public void setNon_jta_data_source(String non_jta_data_source) { this.non_jta_data_source = non_jta_data_source; } 
        public String getJdbc_user() { return jdbc_user; } 
        public void setJdbc_user(String jdbc_user) { this.jdbc_user = jdbc_user; } 
        public String getJdbc_password() { return jdbc_password; } 
        public void setJdbc_password(String jdbc_password) { this.jdbc_password = jdbc_password; } 
        public String getJdbc_user_paintext() { return jdbc_user_paintext; } 
        public void setJdbc_user_paintext(String jdbc_user_paintext) { this.jdbc_user_paintext = jdbc_user_paintext; } 
        public String getJdbc_password_paintext() { return jdbc_password_paintext; } 
        public void setJdbc_password_paintext(String jdbc_password_paintext) { this.jdbc_password_paintext = jdbc_password_paintext; } 
    }
    
        
    
    /**
     * Same shift as addPU: 0 and 1 read position 0, n reads n-1. An index outside the list,
     * negative ones included, ends in the swallowed exception and gives "", which getEM answers
     * with null.
     */
    public static String getPUName(int puidx) {
        String puname="";
        try {
            puname = pulist.get( puidx==0 ? 0 : puidx-1 );
        } catch (Exception e) {
        }
        return puname;
    }

    /**
     * Returns the 0-based position of the first matching name, so a unit added with index 2 is
     * found at 1; -1 when the name is absent or the scan throws.
     */
    public static int getPUInternalIndex(String puname) {
        int puinternalidx = -1;
        try {
            for (int i = 0; i < pulist.size(); i++) {
                if( pulist.get(i).equals(puname) ) return i;
            }
        } catch (Exception e) {
        }
        return puinternalidx;
    }

    public static EntityManager getEM() {
        return getEM(0);
    }

    public static EntityManager getEM(int puidx) {
        String puname = getPUName(puidx);
        return getEM(puname);
    }
    
    /**
     * Returns null for a null, blank or unregistered name. Each call returns a new EntityManager,
     * which the caller must close. One thread at a time, so each unit gets one factory.
     */
    public static synchronized EntityManager getEM(String puname) {
        EntityManager em = null;
        EntityManagerFactory emfac;
        
        
        if (puname == null) {
            logger.warn("empty PU name");
            return em;
        } else if (puname.trim().equals("")) {
            logger.warn("empty PU name");
            return em;
        }
        
        
        // Settings are read only when no factory is cached, so later addPU changes for a name do
        // not reach an existing factory until closeEMF clears it.
        emfac = hmemf.get(puname);
        PersistenceUnit pu = hmpu.get(puname);
        if (emfac == null) {
            if( pu == null ) {
                logger.warn("PU config null");
                return em;
            }
            // Only non-empty settings become standard JPA override properties, so a blank value
            // leaves what the named unit itself defines; a unit with just a JTA data source set
            // passes a one-entry map.
            Map<Object, Object> props = new HashMap<>();
            if( !pu.getTransaction_type().equals("") )      props.put("javax.persistence.transactionType",  pu.getTransaction_type() );
            if( !pu.getJta_data_source().equals("") )       props.put("javax.persistence.jtaDataSource",    pu.getJta_data_source() );
            if( !pu.getNon_jta_data_source().equals("") )   props.put("javax.persistence.nonJtaDataSource", pu.getNon_jta_data_source() );
            if( !pu.getJdbc_user().equals("") )             props.put("javax.persistence.jdbc.user",         pu.getJdbc_user() );
            if( !pu.getJdbc_password().equals("") )         props.put("javax.persistence.jdbc.password",     pu.getJdbc_password() );
            emfac = Persistence.createEntityManagerFactory(puname, props);
            hmemf.put(puname, emfac);
            
        }
        em = emfac.createEntityManager();

        return em;
    }

    
    
    /**
     * Closes each cached factory, logging a failure instead of stopping, and always returns true.
     * Entries already null are skipped, so a second call closes nothing.
     */
    public static boolean closeEMF() {
        logger.debug("emf size :" + hmemf.size());
        int i=0;
        for (Map.Entry<String, EntityManagerFactory> e : hmemf.entrySet()) {
            i++;
            if( e.getValue() == null ){
                    logger.info(i+". emf null :" + e.getKey());
                continue;
            }
            logger.info(i+". close emf :" + e.getKey());
            try {
                e.getValue().close();
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
            e.setValue(null);
        }
        return true;
    }
    
    private void oldEM(){
    }

    /**
     * Prefers a connection from the session's JNDI data source. A NullPointerException there means
     * no connector or data source, so the connection behind the EM is used instead. A unit without
     * a JNDI connector gets a new connection of its own login. On SQLException, whatever was
     * obtained so far, possibly null, is returned.
     */
    public static Connection getEMConnection(EntityManager pem){
        Connection con = null;
        try {
            JNDIConnector connector = null;
            DataSource dataSource = null;
            try {
                // The cast throws ClassCastException when the login's connector is of another
                // kind, which the second catch handles.
                connector = (JNDIConnector) pem.unwrap(JpaEntityManager.class).getSession().getLogin().getConnector();
                dataSource = connector.getDataSource();
                con = dataSource.getConnection();
            } catch (NullPointerException ex) {
                // no JNDI data source available, use the connection behind the EM
                con = pem.unwrap(Connection.class);
            } catch (ClassCastException ex) {
                // a unit with a direct JDBC connection: a new connection of the unit's login
                Session ss = pem.unwrap(JpaEntityManager.class).getSession();
                con = (Connection) ss.getLogin().connectToDatasource(null, ss);
            }
            // A closed connection is only logged; the caller still receives it.
            if( con.isClosed() ) logger.debug("em is closed :"+con);
        } catch (SQLException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return con;
    }

       
}
