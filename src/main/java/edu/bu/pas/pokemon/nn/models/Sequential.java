package edu.bu.pas.pokemon.nn.models;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Model;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Runs modules in list order; a module's output is the next one's input.
 */
public class Sequential extends Model
{

    private List<Module> layers;

    public Sequential()
    {
        this.layers = new LinkedList<Module>();
    }

    /**
     * Copies the given list, so later changes to the caller's list do not alter this model's
     * layers.
     */
    public Sequential(List<Module> layers)
    {
        this.layers = new ArrayList<Module>(layers.size());
        for(Module l : layers)
            this.layers.add(l);
    }

    private List<Module> getLayers()
    {
        return this.layers;
    }

    public void add(Module m)
    {
        this.getLayers().add(m);
    }

    @Override
    public Matrix forward(Matrix x) throws Exception
    {
        for(Module m : this.getLayers())
            x = m.forward(x);
        return x;
    }

    @Override
    public Matrix backwards(Matrix x, Matrix gradient) throws Exception
    {
        // Holds the input plus each layer's output, so it has one more entry than there are
        // layers.
        List<Matrix> allActivations = new ArrayList<Matrix>(this.getLayers().size()+1);
        allActivations.add(x);
        // Recomputes activations here instead of reusing forward's, so backwards uses the current
        // parameter values and x it was given.
        for(Module m : this.getLayers())
        {
            x = m.forward(x);
            allActivations.add(x);
        }

        // Starting at index size() makes the first previous() return the input of the last layer,
        // not its output.
        ListIterator<Matrix> activationsIt = allActivations.listIterator(this.getLayers().size()); //note this iterator starts at the END of the list!
        ListIterator<Module> modulesIt = this.getLayers().listIterator(this.getLayers().size()); //note this iterator starts at the END of the list!
        // Both iterators step back together, so each module gets the activation that entered it
        // along with the gradient from the module after it.
        while(modulesIt.hasPrevious())                                                           //since we have a variable number of layers, we can't just use .get(i)!
            gradient = modulesIt.previous().backwards(activationsIt.previous(), gradient); //activationIt.previous() gives the activation that was fed into @m.forward(...)
                                                                                           //order here is important!
        return gradient;
    }

    @Override
    public List<Parameter> getParameters()
    {
        // Parameter order follows layer order; save and load rely on this order matching between
        // models.
        List<Parameter> parameters = new LinkedList<Parameter>();
        for(Module m : this.getLayers())
            parameters.addAll(m.getParameters());
        return parameters;
    }

    @Override
    public void save(String filePath)
    {
        // get all of the parameters
        List<Parameter> params = this.getParameters();

        // convert them to string (1 parameter per line)
        List<String> linesToWrite = new ArrayList<String>(params.size());
        // One line per parameter, in getParameters order.
        for(Parameter p : params)
            linesToWrite.add(p.toStringData());

        // write to file here!
        File file = new File(filePath); //this is a bit like a pointer to the file you want to save to
        // Parent directories are created before writing; an existing file is overwritten, not
        // appended to.
        file.getAbsoluteFile().getParentFile().mkdirs(); //make sure the parent directories exist
        try(BufferedWriter out = new BufferedWriter(new FileWriter(file, false)))
        {
            for(String lineToWrite : linesToWrite)
                out.write(lineToWrite+"\n");
            out.flush();
        } catch(IOException e)
        {
            System.err.println("Failed to save params to file. Reason: " + e.getMessage());
        }
    }

    @Override
    public void load(String filePath) throws Exception
    {
        List<Parameter> params = this.getParameters();

        // read in data here
        File file = new File(filePath);

        // A missing file leaves all parameters unchanged and returns silently.
        if(!file.exists())
        {
            System.err.println("Failed to load params. File does not exist");
            return;
        }

        // read all of the data into memory
        try(BufferedReader in = new BufferedReader(new FileReader(file)))
        {
            String lineRead;
            ListIterator<Parameter> paramsIt = params.listIterator(0);
            // Stops at whichever runs out first: extra lines are ignored, and parameters without a
            // line keep their current values.
            while((lineRead = in.readLine()) != null && paramsIt.hasNext())
                paramsIt.next().loadStringData(lineRead);
        } catch(IOException e)
        {
            System.err.println("Failed to load weights from file. Reason: " + e.getMessage());
        }
    }
}
