package com.quatalor;

public class ElementDeclaration extends AbstractParticle {

}
