package net.neoforged.neoforge.client.model.obj;

public class ObjGeometry {
}
