package appeng.parts;

public class AEBasePart {
}
