import com.jalrenor.sysconf.SysConfig;

import java.util.Map;

/**
 * Prints the effective configuration of the product home given as the argument, and its router URL.
 */
public class PrintEffectiveConfig {

    public static void main(String[] args) {
        SysConfig config = new SysConfig.Builder()
                .withHome(args[0])
                .withDefaults(Map.of(
                        "router.entrypoints.internalPort", "8046",
                        "shared.password", "",
                        "shared.passwordNewFormat", "",
                        "shared.node.id", "node-1"))
                .build();
        System.out.println(config.printableEffectiveConfig());
        System.out.println("Router URL: " + config.helper().getRouterUrl());
    }
}
