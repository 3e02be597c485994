// Stand-in for Fabric's Kit, the type of the kits handed to Fabric.with.
package f.a.a.a;

public class Kit {
}
