// Stand-in for the Bukkit API (not served by any registry here): only what Essentials999 calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Calls each @EventHandler method of the registered listeners for events of its parameter's class. */
public class PluginManager {
    private final List<Object[]> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Takes public methods only; Bukkit also registers the listener class's non-public
        // handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{listener, method});
            }
        }
    }

    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            // As on a real server, a handler gets events of its parameter's own class only: a
            // PlayerMoveEvent handler does not see a PlayerTeleportEvent.
            if (method.getParameterTypes()[0] != event.getClass()) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                // Bukkit logs a handler's exception and goes on to the next handler; here the
                // dispatch stops.
                throw new RuntimeException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
