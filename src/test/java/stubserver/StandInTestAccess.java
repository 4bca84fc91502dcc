package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * What tests alone may do with the stand-in server: read the sign-in code it sent (a person reads
 * it on its console), set a number to paid (the billing stand-in itself always answers unpaid) and
 * read the reading statistics it received.
 */
public final class StandInTestAccess {
    private StandInTestAccess() {
    }

    public static String codeSentTo(StandInServer server, String msisdn) {
        return server.operator.codeSentTo(msisdn);
    }

    public static void setPaid(StandInServer server, String msisdn) {
        server.operator.paid.add(msisdn);
    }

    public static List<String> readStats(StandInServer server) {
        return new ArrayList<>(server.backend.readStats);
    }
}
