// Stand-in for NeoForge's ObjLoader (net.neoforged.neoforge.client.model.obj): loads OBJ geometry; without resources it yields empty geometry.
package net.neoforged.neoforge.client.model.obj;

public class ObjLoader {
    public static final ObjLoader INSTANCE = new ObjLoader();

    public ObjGeometry loadGeometry(ObjGeometry.Settings settings) {
        return new ObjGeometry(settings);
    }
}
