package cyvolix.pkg1sc;

public class Cyvolix1sc {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }
    
}
