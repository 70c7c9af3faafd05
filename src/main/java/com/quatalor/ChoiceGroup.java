package com.quatalor;

public class ChoiceGroup extends AbstractParticle {
}
