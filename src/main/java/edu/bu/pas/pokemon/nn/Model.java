package edu.bu.pas.pokemon.nn;

/**
* Abstraction on top of a module.  At its core a Neural Network Model is
* a Module.  But it has a few extra methods.
*/
public abstract class Model extends Module
{

    public Model()
    {}

    /**
     * Persistence hooks. Only load declares a checked exception.
     */
    public abstract void save(String path);
    public abstract void load(String path) throws Exception;

}
