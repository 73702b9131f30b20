/*
 * Immutable complex number; add, subtract and multiply each return a new instance.
 */
package mobi.ixvaren.app.pedometer.math;

public class Complex {
    private double re;   // 实部
    private double im;   // 虚部

    public Complex(double real, double imag){
        re = real;
        im = imag;
    }

    /**
     * Uses Math.hypot, so 3+4i gives 5.0 without intermediate overflow.
     */
    public double abs(){ return  Math.hypot(re,im);}

    public Complex subtract(Complex b){
        return new Complex(re - b.re, im - b.im);
    }

    public Complex add(Complex b){
        return new Complex(re + b.re,im + b.im);
    }

    public Complex multiply(Complex b){
        return new Complex(re*b.re - im*b.im,re*b.im + im*b.re);
    }
    
    @Override
    public String toString(){
        // Negative imaginary parts print as re - |im|i, for example 1.0 - 2.0i.
        if(im < 0)
            return re + " - " + (-im) + "i";
        return re + " + " + im + "i";
    }

}
