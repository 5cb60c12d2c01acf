// Build step: rewrites support-library AARs in place to androidx with the jetifier processor.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor p = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, "latestReleased", null);
        for (String a : args) {
            File in = new File(a), out = new File(a + ".tmp");
            p.transform(Set.of(new FileMapping(in, out)), true);
            out.renameTo(in);
        }
    }
}
