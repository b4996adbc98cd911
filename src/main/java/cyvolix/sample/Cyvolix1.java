package cyvolix.sample;

/**
 * The entry point is empty, so running it exits at once.
 */
public class Cyvolix1
{

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
    }

}
