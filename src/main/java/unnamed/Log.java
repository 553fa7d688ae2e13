/*
 * Static helpers that write to standard output, with exceptions printing their message before the
 * stack trace.
 */
package unnamed;

public final class Log {


    public final static void printMessage (String message) {

        System.out.println(message);

    }

    public final static void printException (Exception e) {

        System.out.println(e.getMessage());
        e.printStackTrace();

    }

}
