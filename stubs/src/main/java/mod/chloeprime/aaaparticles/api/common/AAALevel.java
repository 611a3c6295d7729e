package mod.chloeprime.aaaparticles.api.common;

public class AAALevel {
}
