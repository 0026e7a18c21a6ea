(ns lorvitro.core.init)

(defn -main
  "Prints the arguments on one line, separated by spaces."
  [& args]
  (apply println args))
